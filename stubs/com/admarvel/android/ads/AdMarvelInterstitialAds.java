// Stand-in for the AdMarvel ad SDK: interstitials. requestNewInterstitialAd answers on the main thread (failing
// if AdMarvelAd.sNoFill); displayInterstitial shows a plain Dialog with the word "Ad".
package com.admarvel.android.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Map;

public class AdMarvelInterstitialAds {
	public interface AdMarvelInterstitialAdListener {
		void onRequestInterstitialAd();
		void onReceiveInterstitialAd(SDKAdNetwork sdkAdNetwork, String publisherId, AdMarvelAd adMarvelAd);
		void onFailedToReceiveInterstitialAd(SDKAdNetwork sdkAdNetwork, String publisherId, int errorCode, Utils.ErrorReason errorReason);
	}

	private AdMarvelInterstitialAdListener mListener;

	public AdMarvelInterstitialAds(Context context, int backgroundColor, int borderColor, int textColor, int textBackgroundColor) {
	}

	public void setListener(AdMarvelInterstitialAdListener listener) {
		mListener = listener;
	}

	/**
	 * The stub ignores the context, target parameters and site id and reaches no ad server; its
	 * answer depends only on AdMarvelAd.sNoFill, whereas the real SDK requests an ad over the
	 * network.
	 */
	public void requestNewInterstitialAd(Context context, Map<String, String> targetParams, final String publisherId, String siteId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AdMarvelInterstitialAdListener listener = mListener;
				if (listener == null) {
					return;
				}
				listener.onRequestInterstitialAd();
				if (AdMarvelAd.sNoFill) {
					listener.onFailedToReceiveInterstitialAd(SDKAdNetwork.ADMARVEL, publisherId, Utils.NO_AD_FOUND_CODE, Utils.ErrorReason.NO_AD_FOUND);
				} else {
					listener.onReceiveInterstitialAd(SDKAdNetwork.ADMARVEL, publisherId, new AdMarvelAd());
				}
			}
		});
	}

	public void displayInterstitial(Activity activity, SDKAdNetwork sdkAdNetwork, String publisherId, AdMarvelAd adMarvelAd) {
		Dialog dialog = new Dialog(activity);
		TextView ad = new TextView(activity);
		ad.setText("Ad");
		ad.setTextColor(Color.WHITE);
		ad.setBackgroundColor(0xFF2E7D32);
		ad.setGravity(Gravity.CENTER);
		dialog.setContentView(ad);
		dialog.show();
	}
}
