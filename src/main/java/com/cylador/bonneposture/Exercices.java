/*
 * Shows one of two exercise descriptions and a video thumbnail, and records which video to play
 * under the videoId preference. Exercise 1 (id 2) is selected on creation, and each exercise
 * button swaps the background, title, four text lines and thumbnail, then stores its id. Tapping
 * the thumbnail opens VideoPlayer with an Intent that carries no extras, so the only trace of the
 * chosen video is the stored preference.
 */
package com.cylador.bonneposture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Exercices extends Activity {

	TextView TVtitreExo1; 
	TextView TVexoa, TVexob, TVexoc, TVexod;
	LinearLayout AccueilLayoutE;
	ImageView imageViewExercices;
	SharedPreferences sharedPref;
	int videoId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exercices);

		sharedPref = this.getSharedPreferences("com.cylador.BonnePosture.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
		
		TVtitreExo1 = (TextView) findViewById(R.id.TVtitreExercices);
		TVexoa = (TextView) findViewById(R.id.TVexoEa);
		TVexob = (TextView) findViewById(R.id.TVexoEb);
		TVexoc = (TextView) findViewById(R.id.TVexoEc);
		TVexod = (TextView) findViewById(R.id.TVexoEd);
		AccueilLayoutE = (LinearLayout) findViewById(R.id.AccueilLayoutE);
		
		// par defaut, on lit les videos d'exercices
		videoId = 2;
		// Writes the default at every creation, so returning to this screen always resets the
		// stored choice to the first exercise even if the second was picked before.
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("videoId", videoId);
		// commit writes synchronously, so the value is already stored before the user can tap the
		// thumbnail.
		editor.commit();
		
		imageViewExercices = (ImageView) findViewById(R.id.imageViewExercices);
		imageViewExercices.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Nothing is put in the Intent; the selection made here travels only through the
				// videoId preference.
				Intent intent = new Intent(Exercices.this,VideoPlayer.class);
				startActivity(intent);
			}
		});
	}

	public void clickbtnMain(View vue){
		Intent intent = new Intent(Exercices.this, MainActivity.class);
		startActivity(intent);
	}
	
	public void clickbtnExo1(View vue){
		AccueilLayoutE.setBackgroundResource(R.drawable.fondcouleurexohaut1);
		TVtitreExo1.setText(getString(R.string.TVtitreExercices1));
		TVexoa.setText(getString(R.string.TVexo1Ea));
		TVexob.setText(getString(R.string.TVexo1Eb));
		TVexoc.setText(getString(R.string.TVexo1Ec));
		TVexod.setText(getString(R.string.TVexo1Ed));
		imageViewExercices.setImageResource(R.drawable.videoscreensuperman);
		// Kept in step with the thumbnail set just above, so the stored id matches the video the
		// picture shows.
		videoId = 2;
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("videoId", videoId);
		editor.commit();
	}

	public void clickbtnExo2(View vue){
		AccueilLayoutE.setBackgroundResource(R.drawable.fondcouleurexohaut2);
		TVtitreExo1.setText(getString(R.string.TVtitreExercices2));
		TVexoa.setText(getString(R.string.TVexo2Ea));
		TVexob.setText(getString(R.string.TVexo2Eb));
		TVexoc.setText(getString(R.string.TVexo2Ec));
		TVexod.setText(getString(R.string.TVexo2Ed));
		imageViewExercices.setImageResource(R.drawable.videoscreenstreching);
		// Id 3 pairs with the stretching thumbnail, in the same way that id 2 pairs with exercise
		// 1.
		videoId = 3;
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("videoId", videoId);
		editor.commit();
	}


}
