/*
 * Stand-in for the billing helper's purchase record (see IabHelper), which gives its SKU.
 */
package com.cylador.bonneposture;

public class Purchase {

	private final String mSku;

	Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}
}
