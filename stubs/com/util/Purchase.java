// Stand-in for the in-app billing helper's Purchase: a bought product (state 0 = purchased).
package com.util;

public class Purchase {
	private final String mSku, mDeveloperPayload;

	Purchase(String sku, String developerPayload) {
		mSku = sku;
		mDeveloperPayload = developerPayload;
	}

	public String getSku() {
		return mSku;
	}

	/**
	 * Fixed at 0 whatever the purchase.
	 */
	public int getPurchaseState() {
		return 0;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}
