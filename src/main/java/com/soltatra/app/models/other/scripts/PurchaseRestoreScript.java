/*
 * Script of type "purchase_restore" that asks the product manager to restore previously bought
 * products, and always returns true.
 */
package com.soltatra.app.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.soltatra.app.managers.ProductMgr;

public class PurchaseRestoreScript extends Script {
	public String getType() {
		return "purchase_restore";
	}

	public boolean exec(Activity context, View view) {
		ProductMgr.getInstance().restoreProducts();
		return true;
	}
};
