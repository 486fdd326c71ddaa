/*
 * Shows a Rhythm SDK ad either as a banner inside an inflated layout or as a full-screen
 * interstitial. getViewLayout sets the SDK app ID, picks the ad view and attaches adListener.
 * refreshView hides the layout and requests a new ad, and the listener then logs the outcome and
 * either shows the banner, shows the interstitial as a takeover, or calls handleAdFailed.
 */
package com.soltatra.app.controllers.blocks;

import android.view.LayoutInflater;
import android.view.View;

import com.soltatra.app.AppResource;
import com.soltatra.app.AppViewControllerActivity;
import com.soltatra.app.R;
import com.soltatra.app.managers.TrackingMgr;
import com.soltatra.app.models.blocks.Block;
import com.soltatra.app.models.blocks.RhythmAdBlock;
import com.rhythmnewmedia.sdk.AdParameters;
import com.rhythmnewmedia.sdk.NoAdReason;
import com.rhythmnewmedia.sdk.display.AdEventListener;
import com.rhythmnewmedia.sdk.display.AdView;
import com.rhythmnewmedia.sdk.display.InterstitialAdView;

public class RhythmAdController extends BlockViewController {

    private AppViewControllerActivity mContext;
    private AdView mAdView;
    private View mLayout;
    private boolean mIsInterstitial;

    public RhythmAdController(Block block) {
        super(block);
    }

    @Override
    public Class getBlockClass() {
        return RhythmAdBlock.class;
    }

    @Override
    public RhythmAdBlock getBlock() {
        return (RhythmAdBlock)block;
    }

    @Override
    public View getViewLayout(AppViewControllerActivity context) {

        mContext = context;

        RhythmAdBlock block = getBlock();
        mIsInterstitial = block.isInterstitial();

        String appAdId = block.getAppId();
        // Without an app ID no layout is built and null is returned; refreshView then does nothing
        // because mLayout stays null.
        if (appAdId == null) {
            return null;
        }

        AdParameters.setAppId(appAdId);

        mLayout = LayoutInflater.from(context).inflate(R.layout.rhythm_ad_layout, null);
        setLayoutBackground(context, mLayout, block);

        // A banner uses the ad view inside the inflated layout, while an interstitial gets its own
        // view that is never added to the layout and is shown as a takeover once ready.
        if (!mIsInterstitial) {
            mAdView = (AdView) mLayout.findViewById(R.id.adview_rhythm);
            // Enable test ads in Ad Hoc Mode
            if (AppResource.getInstance().isAdHocBuild()) {
                if (AppResource.getInstance().getApp().isRequestTestAds()) {
                    AdParameters.setTestMode(true);
                }
            }
        } else {
            mAdView = new InterstitialAdView(mContext);
        }

        mAdView.setAdEventListener(adListener);
        return mLayout;
    }

    @Override
    public void refreshView() {

        if (mLayout == null) return;
        // The layout stays hidden until onAdReady, so no empty space is shown while a banner loads
        // or after no ad arrives.
        mLayout.setVisibility(View.GONE);
        
        if (getBlock().isInterstitial()) {
            ((InterstitialAdView)mAdView).requestNewAd();
        } else {
            mAdView.requestNewAd();
        }
    }

    private AdEventListener<AdView> adListener = new AdEventListener<AdView>() {

        @Override
        public void onWillRequestAd(AdView ad) {
        }

        @Override
        public void onAdReady(AdView ad) {

            RhythmAdBlock block = getBlock();
                        
            TrackingMgr.getInstance().logAdRequestServed("rhythm", block.isInterstitial() ? "interstitial" : "banner", RhythmAdBlock.getAdReportingTargetting());
            
            //If of type interstitial, it will trigger the takeover        
            if (mIsInterstitial) {
                ((InterstitialAdView) ad).showAsTakeover();
            } else {
                mLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAdReceived(AdView ad) {
            
        }

        @Override
        public void onNoAdReceived(AdView ad, NoAdReason reason) {
            RhythmAdBlock block = getBlock();                        
            TrackingMgr.getInstance().logAdRequestNoAd("rhythm", block.isInterstitial() ? "interstitial" : "banner", RhythmAdBlock.getAdReportingTargetting());

            handleAdFailed();
        }

    };

    /**
     * A failed interstitial hides its view and fires the block's close event, while a failed
     * banner keeps its layout hidden.
     */
    public void handleAdFailed() {
        RhythmAdBlock block = getBlock();
        if (block.isInterstitial()) {
            mAdView.setVisibility(View.GONE);
            block.handleEvent(mContext, "close", null);
        } else {
            mLayout.setVisibility(View.GONE);
        }
    }
}
