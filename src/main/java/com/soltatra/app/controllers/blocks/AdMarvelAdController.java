/*
 * Shows an AdMarvel banner or interstitial for an AdMarvelAdBlock, chosen by whether the block's
 * ad type is exactly Interstitial. getViewLayout inflates the container and attaches the matching
 * listener, then refreshView requests an ad; the listeners report served and failed ads, and
 * banner taps, to TrackingMgr. A displayed interstitial or a tapped banner sets mAdDisplaying, and
 * the next onResume fires the block's close event and clears the flag. A failed interstitial, or
 * missing ad params when refreshing an interstitial, fires close straight away.
 */
package com.soltatra.app.controllers.blocks;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.admarvel.android.ads.AdMarvelView;
import com.admarvel.android.ads.SDKAdNetwork;
import com.admarvel.android.ads.Utils;
import com.soltatra.app.AppViewControllerActivity;
import com.soltatra.app.R;
import com.soltatra.app.managers.LogMgr;
import com.soltatra.app.managers.TrackingMgr;
import com.soltatra.app.models.blocks.AdMarvelAdBlock;
import com.soltatra.app.models.blocks.Block;

import java.util.HashMap;

public class AdMarvelAdController extends BlockViewController {
	private static final String CLASS_TAG = AdMarvelAdController.class.getSimpleName();
	
	private AppViewControllerActivity mContext;
	private FrameLayout mLayout;

	private AdMarvelInterstitialAds adMarvelInterstitialAds;
	private AdMarvelInterstitialAds.AdMarvelInterstitialAdListener adInterstitialListener = new AdMarvelInterstitialAds.AdMarvelInterstitialAdListener() {

		@Override
		public void onRequestInterstitialAd() {

		}

		@Override
		public void onReceiveInterstitialAd(SDKAdNetwork sdkAdNetwork, String publisherid, AdMarvelAd adinfo) {
			// The interstitial is displayed as soon as it arrives and is flagged, so that
			// returning to the activity closes the block.
			adMarvelInterstitialAds.displayInterstitial(mContext, sdkAdNetwork, publisherid, adinfo);
			mAdDisplaying = true;
			TrackingMgr.getInstance().logAdRequestServed("admarvel", "interstitial", ((AdMarvelAdBlock)(block)).getAdReportingTargetting());
		}

		@Override
		public void onFailedToReceiveInterstitialAd(SDKAdNetwork sdkAdNetwork, String publisherid, int adMarvelErrorCode, Utils.ErrorReason adMarvelErrorReason) {
			TrackingMgr.getInstance().logAdRequestError("admarvel", "interstitial", ((AdMarvelAdBlock)(block)).getAdReportingTargetting());
			// A failed interstitial closes the block through runOnUiThread, then logs the SDK's
			// error code and reason.
			mContext.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					getBlock().handleEvent(mContext, "close", null);
				}
			});
			if (LogMgr.isLoggable(Log.INFO)) {
				LogMgr.info(CLASS_TAG, String.format("onFailedToReceiveInterstitialAd: [Error Code: %d] [Error Reason: %s]", adMarvelErrorCode, adMarvelErrorReason.toString()));
			}
		}
	};

    private AdMarvelView mAdView;
	private AdMarvelView.AdMarvelViewListener adListener = new AdMarvelView.AdMarvelViewListener() {
		
		@Override
		public void onRequestAd(AdMarvelView adMarvelView) {
		}
		
		@Override
		public void onReceiveAd(AdMarvelView adMarvelView) {
			// refreshView hides the banner container before each request, so it becomes visible
			// only once an ad arrives, and stays gone after a failure.
			mLayout.setVisibility(View.VISIBLE);
			TrackingMgr.getInstance().logAdRequestServed("admarvel", "banner", ((AdMarvelAdBlock)(block)).getAdReportingTargetting());
		}
		
		@Override
		public void onFailedToReceiveAd(AdMarvelView adMarvelView, int adMarvelErrorCode, Utils.ErrorReason adMarvelErrorReason) {
			mLayout.setVisibility(View.GONE);
			TrackingMgr.getInstance().logAdRequestError("admarvel", "banner", ((AdMarvelAdBlock)(block)).getAdReportingTargetting());
			if (LogMgr.isLoggable(Log.INFO)) {
				LogMgr.info(CLASS_TAG, String.format("onFailedToReceiveAd: [Error Code: %d] [Error Reason: %s]", adMarvelErrorCode, adMarvelErrorReason.toString()));
			}
		}
		
		@Override
		public void onClickAd(AdMarvelView adMarvelView, String url) {
			// A tap marks the ad as displaying, so the next onResume fires close.
			mAdDisplaying = true;
			TrackingMgr.getInstance().logAdTapped("admarvel", "banner", ((AdMarvelAdBlock)(block)).getAdReportingTargetting());
		}
	};
	private boolean mAdDisplaying;

	public AdMarvelAdController(Block block) {
		super(block);
	}
	
	@Override
	public Class getBlockClass() {
		return AdMarvelAdBlock.class;
	}
	
	@Override
	public AdMarvelAdBlock getBlock() {
		return (AdMarvelAdBlock) block;
	}
	
	@Override
	public void onResume() {
		// Close fires at most once per display, because the flag is cleared right after.
		if (mAdDisplaying) {
			getBlock().handleEvent(mContext, "close", null);
			mAdDisplaying = false;
		}
	}

	@Override
	public View getViewLayout(AppViewControllerActivity context) {
		AdMarvelAdBlock adBlock = getBlock();
		String publisherID = adBlock.getPublisherId();
		String siteID = adBlock.getSiteId();

		// Without both IDs, no view is returned and no callback is registered; mLayout stays null,
		// so the banner branch of refreshView then does nothing.
		if (publisherID != null && siteID != null) {
			context.addCallbackController(this);
			mContext = context;
			mLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.admarvel_ad_layout, null);
			setLayoutBackground(context, mLayout, adBlock);

			if (isInterstitialAd()) {
				adMarvelInterstitialAds = new AdMarvelInterstitialAds(context, Color.TRANSPARENT, 0x726D6D, 0XFF00, Color.TRANSPARENT);
				adMarvelInterstitialAds.setListener(adInterstitialListener);
			} else {
				mAdView = (AdMarvelView) mLayout.findViewById(R.id.adview_admarvel);
				mAdView.setEnableClickRedirect(true);
				mAdView.setDisableAnimation(false);
				mAdView.setListener(adListener);
			}

			return mLayout;
		} else {
			return null;
		}
	}

	@Override
	public void refreshView() {
		AdMarvelAdBlock adBlock = getBlock();
		
		if (isInterstitialAd()) {
			String publisherId = adBlock.getPublisherId();
			String siteId = adBlock.getSiteId();
			
			// Here empty strings also count as missing, whereas getViewLayout only checks for
			// null.
			if (!TextUtils.isEmpty(publisherId) && !TextUtils.isEmpty(siteId)) {
				adMarvelInterstitialAds.requestNewInterstitialAd(mContext, new HashMap<String, String>(), publisherId, siteId);
			} else {
				getBlock().handleEvent(mContext, "close", null);
				LogMgr.warn(CLASS_TAG, String.format("Missing Ad Params: [SiteId: %s] [PublisherId: %s]", siteId, publisherId));
			}
		} else if (mLayout != null) {
			mLayout.setVisibility(View.GONE);
			mAdView.requestNewAd(new HashMap<String, String>(), adBlock.getPublisherId(), adBlock.getSiteId());
		}
	}

	private boolean isInterstitialAd() {
		// The comparison is case-sensitive: a value of "interstitial" in lower case takes the
		// banner path.
		return getBlock().getAdType().equals("Interstitial");
	}
}
