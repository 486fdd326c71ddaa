package com.soltatra.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * The app's settings screen. An action sheet can be shown over it as a popup list.
 */
public class Settings extends Activity {
	private PopupWindow mPopup;

	public void showPopup(View anchor, ListView list, boolean focusable) {
		dismissPopup();
		if (list == null)
			return;
		mPopup = new PopupWindow(list, list.getLayoutParams() != null ? list.getLayoutParams().width : ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, focusable);
		mPopup.showAsDropDown(anchor);
	}

	public void dismissPopup() {
		if (mPopup != null)
			mPopup.dismiss();
		mPopup = null;
	}
}
