// Stand-in for Google Play Billing: a purchase of one product.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

public class Purchase {
	private final String mSku;

	Purchase(String sku) {
		mSku = sku;
	}

	public ArrayList<String> getSkus() {
		return new ArrayList<String>(Collections.singletonList(mSku));
	}
}
