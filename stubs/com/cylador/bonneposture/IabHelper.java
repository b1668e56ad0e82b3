/*
 * Stand-in for the app store's in-app billing helper, which no registry serves. It talks to no
 * store: setup succeeds, the inventory holds only the SKUs that a test marked as bought with
 * markBought, and every purchase flow ends in failure. The key handed in is neither decoded nor
 * checked.
 */
package com.cylador.bonneposture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class IabHelper {

	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	// The stand-in's own record of bought SKUs, apart from the app's preferences.
	private static final String OWNED_FILE = "IabHelperStandIn";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	private Context mContext;

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		Set<String> owned = mContext.getSharedPreferences(OWNED_FILE, Context.MODE_PRIVATE)
				.getStringSet("owned", Collections.<String>emptySet());
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), new Inventory(owned));
	}

	// No store can be reached, so nothing is bought.
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE), null);
	}

	// No purchase screen is ever started, so no result is the stand-in's.
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		mContext = null;
	}

	/**
	 * Records a SKU as bought in the stand-in's store. Only tests call it.
	 */
	public static void markBought(Context ctx, String sku) {
		Set<String> owned = new HashSet<String>(ctx.getSharedPreferences(OWNED_FILE, Context.MODE_PRIVATE)
				.getStringSet("owned", Collections.<String>emptySet()));
		owned.add(sku);
		ctx.getSharedPreferences(OWNED_FILE, Context.MODE_PRIVATE).edit().putStringSet("owned", owned).commit();
	}
}
