// Stand-in for the Rhythm ad SDK: a banner view whose ad is a blue box with the word "Ad". requestNewAd answers
// on the main thread: onWillRequestAd, then onAdReceived + onAdReady (or onNoAdReceived if AdParameters.sNoFill).
package com.rhythmnewmedia.sdk.display;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.rhythmnewmedia.sdk.AdParameters;
import com.rhythmnewmedia.sdk.NoAdReason;

public class AdView extends TextView {
	private AdEventListener<AdView> mListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
	}

	public void setAdEventListener(AdEventListener<AdView> listener) {
		mListener = listener;
	}

	public void requestNewAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AdEventListener<AdView> listener = mListener;
				if (listener != null) {
					listener.onWillRequestAd(AdView.this);
				}
				boolean hasAd = !AdParameters.sNoFill;
				setText(hasAd ? (AdParameters.isTestMode() ? "Test Ad" : "Ad") : "");
				setBackgroundColor(hasAd ? 0xFF1565C0 : Color.TRANSPARENT);
				if (listener != null) {
					if (hasAd) {
						listener.onAdReceived(AdView.this);
						listener.onAdReady(AdView.this);
					} else {
						listener.onNoAdReceived(AdView.this, NoAdReason.NO_FILL);
					}
				}
			}
		});
	}
}
