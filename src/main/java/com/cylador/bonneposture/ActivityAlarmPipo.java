/*
 * Unlocks a full version through in-app billing, then starts a daily alarm. onCreate reads the
 * "VERSION" flag from a private preferences file to choose which button shows, then sets up
 * IabHelper and, once setup succeeds, queries the owned items. The inventory listener and the
 * purchase listener both write VERSION = 1 and switch the views when item "001" is found, so an
 * earlier purchase is restored on a later visit. The confirm button enables a receiver, schedules
 * the repeating alarm, sets "START" = 1 and returns to MainActivity; onDestroy disposes the helper
 * and nulls it, which the callbacks check.
 */
package com.cylador.bonneposture;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class ActivityAlarmPipo extends Activity {
	
	TextView TVPageActivation1;
	TextView TVPageActivation2;
	TextView TVtitrePageActivation;
	Button btnAchatFait;
	Button btnAcheter;
	IabHelper mHelper;
	
	/**
	 * Product ID that is passed to the purchase flow and checked in both billing listeners, so all
	 * three uses must agree.
	 */
	String SKU_Achat = "001";
	
	SharedPreferences sharedPref;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_alarm_pipo);
		
		// Ouverture du fichier avec les préférences
		sharedPref = getSharedPreferences(
			"com.cylador.BonnePosture.PREFERENCE_FILE_KEY", MODE_PRIVATE);
		
		TVtitrePageActivation = (TextView) findViewById(R.id.TVtitrePageActivation);
	    TVPageActivation1 = (TextView) findViewById(R.id.TVPageActivation1);
	    TVPageActivation2 = (TextView) findViewById(R.id.TVPageActivation2);
	    btnAcheter = (Button) findViewById(R.id.btnAcheter);	    
	    btnAchatFait = (Button) findViewById(R.id.btnAchatFait);
	    
	    // A missing key reads as 0, so a fresh install shows the buy button; any non-zero value
	    // counts as purchased.
	    int pipovar = sharedPref.getInt("VERSION", 0);
	    if (pipovar == 0) {
	    	
	    	//Pas d'Achat dans le fichier
	    	btnAcheter.setVisibility(View.VISIBLE);
	    	btnAchatFait.setVisibility(View.GONE);	    	
	    }
	    else {
	    	    	
	    	TVtitrePageActivation.setText(getString(R.string.VersionActivee));
	    	btnAcheter.setVisibility(View.GONE);
	    	btnAchatFait.setVisibility(View.VISIBLE);
	    }
		
		String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA";
		String pipoti = "hKySag2fbpVbcc2xMf+UBs/rAg6WrKusigUCE8kdX+lBVbCQpNnyzCYw6pvua4zhYlXt21k1CSizvue0TpIH/IAiuvlMxqtOkD1Hm2oFPOjlsZi7aAqySiyUMt2PoivUCnVsHUENQLPcy9dMGS6UVVpiLcShWImP6/fcIhP";
		String pipiti = "oIJtlxsloqNzVFJvZVSqbBVH37Esx7qExH1Zlvll80MG0j2JQswT654yUbvX/kClrsdwbZ3tW7Uq/Atah2qvszmu9UnE0A1lT6PLRTWnE7iu6SOsuxP53pG0AWVG1owjLJcKxP2TC+A+qMmfF1Yi0XNFy11PJzdh/SvjkB7MPfW/flwIDAQAB";
		// The public key is built by joining three parts in this order, and the helper receives
		// only the joined string.
		base64EncodedPublicKey = base64EncodedPublicKey + pipoti + pipiti;
		
		// compute your public key and store it in base64EncodedPublicKey
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		// Setup is asynchronous, so the inventory query is sent only from the success callback; on
		// failure the screen stays as the stored flag set it.
		mHelper.startSetup(new 
		   IabHelper.OnIabSetupFinishedListener() {
		   public void onIabSetupFinished(IabResult result) 
		   {
		      if (!result.isSuccess()) {
		         // Oh noes, there was a problem.
		         return;
		      }
		      // Hooray, IAB is fully set up!

		      if (mHelper != null) mHelper.queryInventoryAsync(mGotInventoryListener);

		   }
		});		
		
	}
	
	public void clickbtnMainPipo(View v) 
	{
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}
	
	public void clickbtnAchatFait(View v) 
	{
		ComponentName receiver = new ComponentName(this, SampleBootReceiver.class);
		PackageManager pm = getPackageManager();
		
		// DONT_KILL_APP keeps the running process alive while the component state changes.
		pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

		AlarmManager mgrAlarm = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(this, AlarmReceiver.class); 
		intent.putExtra("IDA", 0);
	    // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on a repeat click,
	    // so the alarm is replaced rather than added twice.
	    PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar now = Calendar.getInstance();
		// Only hour and minute change, so seconds and milliseconds keep their current values: at
		// 14:05:30 the trigger becomes today 00:20:30, already in the past.
		now.set(Calendar.HOUR_OF_DAY, 0);
		now.set(Calendar.MINUTE, 20);
		mgrAlarm.setRepeating(AlarmManager.RTC_WAKEUP, now.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);				

		SharedPreferences.Editor editor = sharedPref.edit();
		
		editor.putInt("START",  1);
		// commit writes synchronously, so START is stored before MainActivity is launched.
		editor.commit();

		Intent intent3 = new Intent(this, MainActivity.class);
		startActivity(intent3);
	}
	
	/**
	 * Field initializers run when the object is built, before onCreate, so this listener already
	 * exists when the setup callback passes it.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	   public void onQueryInventoryFinished(IabResult result,
	      Inventory inventory) {
		   // After onDestroy the helper is null, so a late callback returns without touching the
		   // views.
		   if (mHelper == null) return;
	      // Is it a failure?
	      if (result.isFailure()) {
	         return;
	      }

	      // Has the item been purchased?
	      if (inventory.hasPurchase(SKU_Achat)) {
	    	  
	    	  SharedPreferences.Editor editor2 = sharedPref.edit();
			
	    	  editor2.putInt("VERSION",  1);
	    	  editor2.commit();
	    	  
	    	  Toast.makeText(ActivityAlarmPipo.this, "Version complète activée !", Toast.LENGTH_LONG).show();
	    	  
	    	  TVtitrePageActivation.setText(getString(R.string.VersionActivee));
	    	  btnAcheter.setVisibility(View.GONE);
		      btnAchatFait.setVisibility(View.VISIBLE);		      	    	  
		      TVPageActivation1.setVisibility(View.GONE);
		      TVPageActivation2.setVisibility(View.GONE);
	      }

	   }
	};
	
	public void clickbtnAcheter(View v) 
	{
		// 10001 is the request code that comes back through onActivityResult; the last argument is
		// the payload string attached to the purchase.
		mHelper.launchPurchaseFlow(this, SKU_Achat, 10001,   
				   mPurchaseFinishedListener, "howtomakemeunique");			
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // When the helper does not claim the result, the inventory is queried again, so the views
	    // can still update from the owned items.
	    if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {       
	     // not handled, so handle it ourselves (here's where you'd
	     // perform any handling of activity results not related to in-app
	     // billing...
		 mHelper.queryInventoryAsync(mGotInventoryListener);
	     super.onActivityResult(requestCode, resultCode, data);
	    }
	}
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener 
	= new IabHelper.OnIabPurchaseFinishedListener() {
	   public void onIabPurchaseFinished(IabResult result,
	      Purchase purchase) 
	   {
		   if (mHelper == null) return;
		   
	      // A failed flow leaves VERSION unchanged, and a purchase of any other SKU is ignored.
	      if (result.isFailure()) {
	         return;
	      }         
	      else if (purchase.getSku().equals(SKU_Achat)) {
	    	  //Offre la version complète 
	    	  
	    	  SharedPreferences.Editor editor2 = sharedPref.edit();
	    	  editor2.putInt("VERSION",  1);    	    	  
	    	  editor2.commit();
	    	    	  
	    	  TVtitrePageActivation.setText(getString(R.string.VersionActivee));
	    	  btnAcheter.setVisibility(View.GONE);
		      btnAchatFait.setVisibility(View.VISIBLE);		      	    	  
		      TVPageActivation1.setVisibility(View.GONE);
		      TVPageActivation2.setVisibility(View.GONE);
	    	  
	    	  
	      }

	   }
	};
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    if (mHelper != null) mHelper.dispose();
	    // Nulling after dispose is what the null checks in both listeners rely on.
	    mHelper = null;
	}

}
