package com.soltatra.app;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.soltatra.app.util.Util;

/**
 * The app's settings screen. An action sheet can be shown over it as a popup list.
 */
public class Settings extends Activity {
	private PopupWindow mPopup;

	public void showPopup(View anchor, ListView list, boolean focusable) {
		mPopup = Util.showPopup(mPopup, anchor, list, focusable);
	}

	public void dismissPopup() {
		mPopup = Util.showPopup(mPopup, null, null, false);
	}
}
