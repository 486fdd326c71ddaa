// Stand-in for the AdMarvel ad SDK: a banner view whose ad is a green box with the word "Ad". requestNewAd
// answers on the main thread: onRequestAd, then onReceiveAd (or onFailedToReceiveAd if AdMarvelAd.sNoFill).
package com.admarvel.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

public class AdMarvelView extends TextView {
	public interface AdMarvelViewListener {
		void onRequestAd(AdMarvelView adMarvelView);
		void onReceiveAd(AdMarvelView adMarvelView);
		void onFailedToReceiveAd(AdMarvelView adMarvelView, int errorCode, Utils.ErrorReason errorReason);
		void onClickAd(AdMarvelView adMarvelView, String url);
	}

	private AdMarvelViewListener mListener;
	private boolean mHasAd;

	public AdMarvelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mHasAd && mListener != null) {
					mListener.onClickAd(AdMarvelView.this, "");
				}
			}
		});
	}

	public void setListener(AdMarvelViewListener listener) {
		mListener = listener;
	}

	// A tap on the placeholder only calls onClickAd; nothing is opened and nothing is animated.
	public void setEnableClickRedirect(boolean enable) {
	}

	public void setDisableAnimation(boolean disable) {
	}

	public void requestNewAd(Map<String, String> targetParams, String partnerId, String siteId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AdMarvelViewListener listener = mListener;
				if (listener != null) {
					listener.onRequestAd(AdMarvelView.this);
				}
				mHasAd = !AdMarvelAd.sNoFill;
				setText(mHasAd ? "Ad" : "");
				setBackgroundColor(mHasAd ? 0xFF2E7D32 : Color.TRANSPARENT);
				if (listener != null) {
					if (mHasAd) {
						listener.onReceiveAd(AdMarvelView.this);
					} else {
						listener.onFailedToReceiveAd(AdMarvelView.this, Utils.NO_AD_FOUND_CODE, Utils.ErrorReason.NO_AD_FOUND);
					}
				}
			}
		});
	}
}
