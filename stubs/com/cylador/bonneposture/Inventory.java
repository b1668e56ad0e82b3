/*
 * Stand-in for the billing helper's inventory (see IabHelper): the SKUs the stand-in's store
 * counts as bought.
 */
package com.cylador.bonneposture;

import java.util.Set;

public class Inventory {

	private final Set<String> mOwnedSkus;

	Inventory(Set<String> ownedSkus) {
		mOwnedSkus = ownedSkus;
	}

	public boolean hasPurchase(String sku) {
		return mOwnedSkus.contains(sku);
	}
}
