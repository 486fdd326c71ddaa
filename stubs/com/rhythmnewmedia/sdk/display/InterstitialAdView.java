// Stand-in for the Rhythm ad SDK: an interstitial ad, requested like AdView (same callbacks, same
// AdParameters.sNoFill switch); showAsTakeover shows a plain Dialog with the word "Ad" (Back closes it).
package com.rhythmnewmedia.sdk.display;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class InterstitialAdView extends AdView {
	public InterstitialAdView(Context context) {
		super(context, null);
	}

	public void showAsTakeover() {
		Dialog dialog = new Dialog(getContext());
		TextView ad = new TextView(getContext());
		ad.setText("Ad");
		ad.setTextColor(Color.WHITE);
		ad.setBackgroundColor(0xFF1565C0);
		ad.setGravity(Gravity.CENTER);
		dialog.setContentView(ad);
		dialog.show();
	}
}
