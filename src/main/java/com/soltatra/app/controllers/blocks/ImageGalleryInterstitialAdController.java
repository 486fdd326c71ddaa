/*
 * Adds AdMarvel interstitial ads to the image gallery, tracked by a three-state status. refreshAd
 * requests an ad when the status is NONE and the inherited mAdCounter is a multiple of the ad
 * frequency, or when the request is forced. The listener sets AVAILABLE on success and NONE on
 * failure. displayInterstitialAd reports when an available ad is due, and displayAd shows it and
 * resets the status.
 */
package com.soltatra.app.controllers.blocks;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.admarvel.android.ads.SDKAdNetwork;
import com.admarvel.android.ads.Utils;
import com.soltatra.app.AppViewControllerActivity;
import com.soltatra.app.managers.LogMgr;
import com.soltatra.app.models.blocks.Block;

import java.util.HashMap;

public class ImageGalleryInterstitialAdController extends ImageGalleryController {
    private static final String TAG = ImageGalleryInterstitialAdController.class.getSimpleName();

	private AdMarvelInterstitialAds adMarvelInterstitialAds;
   
	//  Variables for key AdMarvel Ad data.
	protected SDKAdNetwork sdkAdNetwork;
	protected String publisherid;
	protected AdMarvelAd adMarvelAd;

	/* *********************************************************************************************
	 * This listener keeps track of whether an interstitial ad is available. 
	 */
	private final AdMarvelInterstitialAds.AdMarvelInterstitialAdListener adInterstitialListener = new AdMarvelInterstitialAds.
	AdMarvelInterstitialAdListener() {


		@Override
		public void onFailedToReceiveInterstitialAd(SDKAdNetwork network,
				String publisherId, int errorCode,Utils.ErrorReason reason)
		{
			// A failed request returns the status to NONE so a later refreshAd can try again.
			mAdStatus = AD_STATUS.NONE;
			if (LogMgr.isLoggable(Log.INFO)) {
				LogMgr.info(TAG, String.format("onFailedToReceiveInterstitialAd: [Error Code: %d] [Error Reason: %s]", errorCode, reason.toString()));
			}			
		}



		@Override
		public void onRequestInterstitialAd() {

		}

		@Override
		public void onReceiveInterstitialAd(SDKAdNetwork network,
				String publisherId, AdMarvelAd adMarvelAd)
		{
			if (LogMgr.isLoggable(Log.INFO)) {
				LogMgr.info(TAG, String.format("onReceiveInterstitialAd: [SDKAdNetwork: %s] [publisherid: %s]", network.toString(), publisherId));
			}

			// Keeps the network, publisher id and ad so that displayAd can hand them back to the
			// SDK.
			sdkAdNetwork = network;
			publisherid = publisherId;
			ImageGalleryInterstitialAdController.this.adMarvelAd = adMarvelAd;
			mAdStatus = AD_STATUS.AVAILABLE;
		}
	};

	private int mAdFrequency;
	private AD_STATUS mAdStatus = AD_STATUS.NONE;

	public ImageGalleryInterstitialAdController(Block block) {
		super(block);
		// Read once here; a value of 0 or less disables ads, because getViewLayout then never
		// creates the SDK object.
		mAdFrequency =  getBlock().getAdFrequency();
	}

	protected enum AD_STATUS {
		NONE,
		REQUESTING,
		AVAILABLE
	};

	@Override
	protected View getViewLayout(AppViewControllerActivity context)
	{

		View view = super.getViewLayout(context);
		if (mAdFrequency > 0) {
			adMarvelInterstitialAds = new AdMarvelInterstitialAds(context, Color.TRANSPARENT, 0x726D6D, 0x00FF00, Color.TRANSPARENT);
			adMarvelInterstitialAds.setListener(adInterstitialListener);
		}

		return view;
	}


	@Override
	protected void displayAd() {
		// Only an ad already received is shown; the status then returns to NONE so refreshAd may
		// request the next one.
		if (mAdStatus == AD_STATUS.AVAILABLE) {
			adMarvelInterstitialAds.displayInterstitial(mContext, sdkAdNetwork, publisherid, adMarvelAd);	
			mAdStatus = AD_STATUS.NONE;
		}
	}

	@Override
	protected void refreshAd(boolean forceRequest) {
		// Example with frequency 3: counter values 0, 3 and 6 trigger a request, 1 and 2 do not.
		// With ads disabled the null check fails first, so the modulo by a zero frequency is never
		// evaluated. While REQUESTING or AVAILABLE, no new request is made.
		if (mAdStatus == AD_STATUS.NONE && adMarvelInterstitialAds != null && (forceRequest || mAdCounter%mAdFrequency == 0)) {
			String publisherId = getBlock().getAdMarvelPublisherId();
			String siteId = getBlock().getAdMarvelSiteId();

			// Both ids are required; if either is empty only a warning is logged and the status
			// stays NONE.
			if (!TextUtils.isEmpty(publisherId) && !TextUtils.isEmpty(siteId)) {
				mAdStatus = AD_STATUS.REQUESTING;
				adMarvelInterstitialAds.requestNewInterstitialAd(mContext, new HashMap<String,String>(), publisherId, siteId);
			} else {
				LogMgr.warn(TAG,String.format("Missing Ad Params: [SiteId: %s] [PublisherId: %s]",siteId, publisherId));
			}

		} 
	}

	@Override
	protected boolean displayInterstitialAd() {
		// The frequency check comes first, so a zero frequency never reaches the modulo.
		return (mAdFrequency>=1 &&  mAdStatus == AD_STATUS.AVAILABLE && mAdCounter%mAdFrequency == 0);
	}

}
