package com.soltatra.app.managers;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.soltatra.app.AppResource;

import java.util.List;

/**
 * The app's in-app purchases. A restored product's id becomes a dictionary key set to "true".
 */
public class ProductMgr {
	private static ProductMgr sInstance;

	public static synchronized ProductMgr getInstance() {
		if (sInstance == null)
			sInstance = new ProductMgr();
		return sInstance;
	}

	/** Asks the store for the products the user has bought. */
	public void restoreProducts() {
		final BillingClient client = BillingClient.newBuilder(AppResource.getInstance()).build();
		client.startConnection(new BillingClientStateListener() {
			public void onBillingSetupFinished(BillingResult result) {
				client.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
					public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
						for (Purchase purchase : purchases)
							for (String sku : purchase.getSkus())
								DictMgr.getInstance().setDictValue(sku, "true");
						client.endConnection();
					}
				});
			}
		});
	}
}
