/*
 * Stand-in for the billing helper's result (see IabHelper): a store response code, 0 for success.
 */
package com.cylador.bonneposture;

public class IabResult {

	private final int mResponse;

	public IabResult(int response) {
		mResponse = response;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
