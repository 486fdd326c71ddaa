package com.soltatra.app.managers;

/**
 * The app's in-app purchases.
 */
public class ProductMgr {
	private static ProductMgr sInstance;

	public static synchronized ProductMgr getInstance() {
		if (sInstance == null)
			sInstance = new ProductMgr();
		return sInstance;
	}

	public void restoreProducts() {
	}
}
