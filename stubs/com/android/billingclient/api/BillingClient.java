// Stand-in for Google Play Billing (com.android.billingclient.api): no store is reached. The connection is set up
// at once; queryPurchasesAsync answers at once with a purchase for each product in sPurchasedSkus, which is empty
// (unpaid: nothing to restore) unless a test adds to it.
package com.android.billingclient.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
	/** The one test switch of the billing stand-in: the products the user has bought. */
	public static final List<String> sPurchasedSkus = new ArrayList<String>();

	public interface SkuType {
		String INAPP = "inapp";
	}

	public static class Builder {
		public BillingClient build() {
			return new BillingClient();
		}
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public void startConnection(BillingClientStateListener listener) {
		listener.onBillingSetupFinished(new BillingResult());
	}

	public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
		List<Purchase> purchases = new ArrayList<Purchase>();
		for (String sku : sPurchasedSkus)
			purchases.add(new Purchase(sku));
		listener.onQueryPurchasesResponse(new BillingResult(), purchases);
	}

	public void endConnection() {
	}
}
