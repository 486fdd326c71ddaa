package com.soltatra.app.controllers.blocks;

import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.soltatra.app.AppResource;
import com.soltatra.app.AppViewControllerActivity;
import com.soltatra.app.R;
import com.soltatra.app.datasource.QueryMgr;
import com.soltatra.app.datasource.QueryResults;
import com.soltatra.app.managers.DictMgr;
import com.soltatra.app.managers.LogMgr;
import com.soltatra.app.models.blocks.Block;
import com.soltatra.app.models.blocks.HtmlBlock;
import com.soltatra.app.models.other.EventHandler;
import com.soltatra.app.models.other.scripts.ESEventScripts;
import com.soltatra.app.models.other.scripts.Script;
import com.soltatra.app.util.ConnectionChangeReceiver;
import com.soltatra.app.util.HtmlUtil;
import com.soltatra.app.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

// Controller file for HTML/Video block types.
public class HtmlController extends BlockViewController {

	private static final String CLASS_TAG = HtmlController.class.getSimpleName();
	
	private static final String SCRIPT = "script:";
	public static final String HOOK = "hook:";

	private static final String MARKET = "market:";
	public static final String EXTERNAL = "external:";
	private static final String YOU_TUBE = "vnd.youtube";

	private static final String PLAYER = "player:";

	public static final String SEPARATOR = "|";

	private static final String MP4 = ".mp4";

	private static final String RTSP = "rtsp:";
	private static final String VIDEO_MP4_MIMETYPE = "video/mp4";
	
	private static final String CUSTOM = "custom";
	
	// Members variables for swipe handling
	private boolean allowsNavigation;
	private GestureDetector gestureDetector = null;

	// WebView variables
	private WebView mWebView;
	private WebView mWebView1;
	private WebView mWebView2;

	// Members variables for maintain web view lifecycle
	private AppViewControllerActivity mContext;
	private int mCurrentPosition; // The current position/index of the cursor
	private int mLowestPosition; // The minimum position/index of the cursor
	private int mHighestPosition; // The maximum position/index of the cursor
	private boolean mIsFirstWebView; // Helper for handling web view lifecycle

	private ViewFlipper flipper; // Container for web views
	private boolean mBeforeSwipe;
	
	

	public HtmlController(Block block) {
		super(block);
		this.allowsNavigation = block.allowsNavigation();
		// should swipe left or right before running scripts
		mBeforeSwipe = block.handlesEvent("beforeSwipeLeft") || block.handlesEvent("beforeSwipeRight");
		if (mBeforeSwipe)
		{
			// set up the gesture detector for check
			gestureDetector = new GestureDetector(new MyGestureDetectorBeforeSwipe());
		}
		else
		{
			// Set up the gesture detector for check
			if (allowsNavigation || block.handlesEvent("swipeLeft") || block.handlesEvent("swipeRight")
            || block.handlesEvent("tap")) {
				gestureDetector = new GestureDetector(new MyGestureDetector());
			}
		}
	}

	
	/**
	 * Return the layout view to be added to the app view container.
	 * 
	 * @param context
	 * @return
	 */
	public View getViewLayout(AppViewControllerActivity context) {
		ViewGroup rv;
		mContext = context;
	
		if (allowsNavigation || mBeforeSwipe ) {
			slideRightIn = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
			slideLeftOut = AnimationUtils.loadAnimation(context, R.anim.slide_out_left);
			slideLeftIn = AnimationUtils.loadAnimation(context, R.anim.slide_in_left);
			slideRightOut = AnimationUtils.loadAnimation(context, R.anim.slide_out_right);

			// Container enabling web view swipe support
			flipper = new ViewFlipper(context);
			rv = flipper;
			if (mBeforeSwipe)
			{
				// beforeSwipeLeft/Right have to have two web views loaded at all 
				// times to handle the swipe
				mWebView1 = getWebView(context);
				mWebView2 = getWebView(context);
				flipper.addView(mWebView2);
				flipper.addView(mWebView1);
				mIsFirstWebView = true; // Web view lifecycle helper
			}
		}
		else
		{
			mWebView = getWebView(context);
			if (((HtmlBlock) block).enableZoom()) {
				rv = getLayoutWithZoom(mWebView);				
			}
			else
			{
				if (block.hasPadding()) {
					FrameLayout frameLayout = new FrameLayout(context);
					frameLayout.addView(mWebView);
					rv = frameLayout;
				} else {
					rv = mWebView;
				}
			}
		}

		int height = ViewGroup.LayoutParams.WRAP_CONTENT;

		if (block.showsDataLoadingIndicator()) {
			height = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		rv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

		// Padded blocks get their background on the container
		if (block.hasPadding()) {
			setLayoutBackground(context, rv, block);
		}

		Util.setLayerTypeSoftware(rv);

		return rv;

	}

	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;

	/**
	 * Refresh the markup displayed in a web view.
	 */
	public void refreshView() {
		if (mWebView != null) {
			setMarkUp(mWebView);
		} else {
			View child = flipper.getCurrentView();
			if (child == null) {
				setMarkUp(null);// web view 
			} else {
				// With zoom, the child is the layout that holds the web view first
				setMarkUp(child instanceof WebView ? (WebView) child : (WebView) ((ViewGroup) child).getChildAt(0));
			}
		}
	}

	/**
	 * Clear the markup from the web view.
	 */
	private void clearMarkUp() {
		WebView webView;
		// Clear cursor results
		for (QueryMgr qm : mQueryResultsByQueryMgr.keySet()) {
			mQueryResultsByQueryMgr.put(qm, null);
		}

		// Swipe support
		if (mIsFirstWebView) {
			webView = mWebView1;
			flipper.removeView(webView);
			mWebView1 = getWebView(mContext);
			flipper.addView(mWebView1);
		} else {
			webView = mWebView2;
			flipper.removeView(webView);
			mWebView2 = getWebView(mContext);
			flipper.addView(mWebView2);
		}
		webView.destroy();
		mIsFirstWebView = !mIsFirstWebView;
	}

	// URL or MarkUp loading for web views
	private void setMarkUp(WebView webView) {

		// No web view shown yet, so create the first one in the flipper
		if (webView == null) {
			webView = getWebView(mContext);
			mLowestPosition = mHighestPosition = getCurrentPosition();
			webView.setTag(mLowestPosition);

			if (((HtmlBlock) block).enableZoom()) {
				flipper.addView(getLayoutWithZoom(webView));				
			}
			else
			{
				flipper.addView(webView);
			}
		}
				
		String url = ((HtmlBlock) block).getUrl();
		if (LogMgr.isLoggable(Log.INFO)) {
			if (!TextUtils.isEmpty(url)) {
				LogMgr.info(CLASS_TAG, String.format("URL Loaded: %s", url));
			} else {
				LogMgr.info(CLASS_TAG, String.format("Markup: %s", HtmlUtil.forHTML(((HtmlBlock) block).getMarkUp())));
			}
		}

		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		} else {
			// Clear the view first
			webView.loadDataWithBaseURL(null, "", null, "UTF-8", "about:blank");
			// Markup loaded last
			webView.loadDataWithBaseURL("file:///android_asset/", ((HtmlBlock) block).getMarkUp(), null, "utf-8", "about:blank");
		}
	}

	private int getCurrentPosition() {
		QueryResults qr = getQueryResults();
		return (qr != null ? qr.getCursorIndex() : 0);
	}
	
	private QueryResults getQueryResults() {
		QueryMgr qm = AppResource.getQueryMgrWithDataSourcePath(block.getNavigationDatasource());
		return (qm == null ? null : qm.getCurrentQueryResults());
	}
	
	
	/**
	 * Check if we can change the pager or not. It uses the dataSource<br>
	 * Step1 - Check QueryMgr cursor position<br>
	 * Step2 - Decides if a new position is allowed based on. Get foreword or
	 * backward position index.<br>
	 * Step3 - Sets the new position cursor position<br>
	 * Step4 - Checks current cursor position and Step1 for change<br>
	 * Step5 - Decides on position based on cursor positions. Finds a already
	 * loaded web view for the position if not creates one.<br>
	 * Step6- Load markup into web view at all times.
	 * 
	 * @param forward
	 * @return 
	 */
	private boolean canFlip(boolean forward) {
		boolean bResult = false;

		QueryResults qr = getQueryResults();
		
		// Step1
		int previousPostion = qr.getCursorIndex();

		// Step2
		// A new page
		int newPos = 0;
		if (forward) { // Moving forward
			newPos = previousPostion + 1;
		} else { // Moving backward
			newPos = previousPostion - 1;
		}

		// Step3
		qr.setCursorIndex(newPos);
		// Step4
		bResult = previousPostion != qr.getCursorIndex(); // Cursor changed

		if (bResult) {
			mCurrentPosition = newPos;
			// Need to get the cached web view for position
			WebView webView = (WebView) flipper.findViewWithTag(mCurrentPosition);
			if (webView == null) { // If web view not in cache then create for
				// position
				webView = getWebView(mContext);
				webView.setTag(mCurrentPosition);

				// Step5
				if (forward) { // Going forward need to add to end of view list
					if (mCurrentPosition > mHighestPosition) {
						// exceeded the maximum so create a new one and set
						// HighestPosition to current one

						mHighestPosition = mCurrentPosition;
                        if (((HtmlBlock) block).enableZoom()) {
                            flipper.addView(getLayoutWithZoom(webView), flipper.getChildCount());
                        }
                        else {
                            flipper.addView(webView, flipper.getChildCount());
                        }
					}
				} else { // Going backward need to add to begin. View flipper
					// keeps all the views in a stack
					if (mCurrentPosition < mLowestPosition) {
						// exceeded the minimum so create a new one and set
						// LowestPosition to current one
						mLowestPosition = mCurrentPosition;
                        if (((HtmlBlock) block).enableZoom()) {
                            flipper.addView(getLayoutWithZoom(webView), 0);
                        }
                        else {
                            flipper.addView(webView, 0);
                        }
					}
				}
			}

			// Step6
			setMarkUp(webView);
		}
		return bResult;
	}

	/**
	 * This is a helper method used to wrap up a webview within a relative layout with zoom controls
	 * @param webView
	 * @return
	 */
	protected ViewGroup getLayoutWithZoom(WebView webView) {
		RelativeLayout rl = new RelativeLayout(mContext);
		rl.addView(webView);

		View zoomButton = webView.getZoomControls();
		RelativeLayout.LayoutParams zoomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		zoomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		zoomParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rl.addView(zoomButton, zoomParams);
		zoomButton.setVisibility(View.GONE);
		return rl;
	}
	
	/**
	 * Helper method.
	 * 
	 * Create a web view and set up common properties. onTouchListener for Swipe
	 * supported blocks
	 * 
	 * @param context
	 * @return
	 */
	private WebView getWebView(AppViewControllerActivity context) {

		WebView wv = new WebView(context);
		wv.setWebChromeClient(chromeClient);

		if (((HtmlBlock) block).enableZoom()) {
			WebSettings webSettings = wv.getSettings();
	        webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
		}
		
		boolean bUsesDefaultBackground = false;

		// set transparent if we are not padding.  If we are padding, the view that we are returning
		// is actually the view that we are padding (that contains this webview), and we want to
		// respect the color/image defined by that block.
		if (!block.hasPadding()) {			
			bUsesDefaultBackground = setLayoutBackground(context, wv, block);
		}
		
		if (!bUsesDefaultBackground) {
			wv.setBackgroundColor(Color.TRANSPARENT);
		}
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setHorizontalScrollBarEnabled(false);
		wv.getSettings().setPluginsEnabled(true);

		if (gestureDetector != null) {
			wv.setOnTouchListener(onTouchListener);
		}

		wv.setWebViewClient(webViewClient);

		if (AppResource.getInstance().getApp().isIris()) {
            wv.setOnKeyListener(new View.OnKeyListener() {

				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// We need to mimic the Iris keys as we're loading
					// within a webView, thus blocking the device keys
					
					// they didn't handle it so let's check iris key events
					// this is for rows and elements not actions
					return mContext.handleIrisKeyPadPush(event);
				}

			});
		}
		return wv;
	}

	// Handle swipe
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			return gestureDetector.onTouchEvent(event);
		}
	};

	// Handle markup or urls
	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean bOverrideURL = false;

			if (mContext == null || mContext.isFinishing()) { // ignore requests
												// once the activity is gone
												// or finishing
				return true;
			} else if (url.startsWith(SCRIPT)) {
				int len = SCRIPT.length();
				if (url.length() > len) {
					// extra data can be passed in as query parameters. these params just get added
					// to the Dictionary where they can be referenced
					int qmPos = url.indexOf("?");
					if (qmPos > 0) {
						Map<String,String> qs = Util.getMapWithQueryString(url.substring(qmPos+1, url.length()));
						for (String key: qs.keySet()) {
							DictMgr.getInstance().setDictValue(key, qs.get(key));
						}
						
						url = url.substring(0, qmPos);
					}
					
					try {
						// a link with only a query string has no name, which fails here
						StringBuilder customFnNm = new StringBuilder(CUSTOM);
						customFnNm.append(url.substring(len, len+1).toUpperCase());
						customFnNm.append(url.substring(len+1, url.length()).toLowerCase());
						ArrayList<Script> eScript = ESEventScripts.getEventScript(customFnNm.toString());
						if (eScript != null)
							EventHandler.runScripts(mContext, eScript, view);
						else
							LogMgr.error(CLASS_TAG, "CUSTOM SCRIPT DOES NOT EXIST: " + customFnNm.toString());
					} catch (Exception e) {
						LogMgr.error(CLASS_TAG, "CUSTOM SCRIPT ERROR: " + e.getLocalizedMessage());
					}
				}
				bOverrideURL = true;
			}

			else if (url.startsWith("event")) {
				block.handleEvent(mContext, url.substring("event".length() + 1), view);
				bOverrideURL = true;
			}

			else if (url.startsWith(HOOK)) {
				url = url.substring(HOOK.length());

				// custom hook
				HashMap<String, String> dictScript = new HashMap<String, String>();
				dictScript.put("action", "pre_hook");

				String[] parts = url.split("\\|");
				switch (parts.length) {
				case 3:
					dictScript.put("paramValue", parts[2]);
					break;
				default:
					break;
				}
				dictScript.put("class", parts[0]);
				dictScript.put("method", parts.length > 1 ? parts[1] : null);

				Script script;
				try {
					script = Script.getScriptWithDict(dictScript);
					script.exec(mContext, view);
					return true;
				} catch (Exception e) {
					LogMgr.error(CLASS_TAG, "Failed Trying to call Hook script: " + e.getMessage());
				}
				bOverrideURL = true;
			}

			else if (url.startsWith(EXTERNAL) || url.startsWith("tel:") || url.startsWith(YOU_TUBE) || url.contains(MP4) || url.startsWith(RTSP) || url.startsWith(MARKET) || url.startsWith(PLAYER)) {
				// is it my own block, or one that I delegate to?
				if (url.startsWith(EXTERNAL)) {
					url = url.substring(EXTERNAL.length());
				}

				// is it a video-player request?
				else if (url.startsWith(PLAYER)) {
					// check to see if we're deferring to an external play block or not
					if (block.handlesEvent("invokePlayer")) {
						String dict = ((HtmlBlock) block).getPlayerURL();
						
						url = getUrl(url);
						
						if (TextUtils.isEmpty(dict) || TextUtils.isEmpty(url)) {
							LogMgr.warn(CLASS_TAG, "Missing Value - PlayerUrlDict: " + dict + " Url: " + url);
						} else {
							DictMgr.getInstance().setDictValue(dict, url);
						}
						block.handleEvent(mContext, "invokePlayer", view);
						return true;
					}

					url = getUrl(url);
					
					if (TextUtils.isEmpty(url))
						return true; // treat it practically like a js action request
				}

				Intent i = new Intent(Intent.ACTION_VIEW);
				if (url.endsWith(MP4)) {
					i.setDataAndType(Uri.parse(url), VIDEO_MP4_MIMETYPE);
				} else {
					i.setData(Uri.parse(url));
				}
				mContext.startActivity(i);
				return true;
			}

			return bOverrideURL;
		}

		/**
		 * Helper method to parse url and return first with bandwidth review
		 * @param url
		 * @return
		 */
		private String getUrl(String url) {
			
			// "player:" removal
			url = url.substring(PLAYER.length(), url.length());
			// kept as is when the split yields no parts
			String loBw = url;
			String hiBw = null;

			String[] urls = url.split("\\" + SEPARATOR);
			int counter = 1;

			for (String tmp : urls) {
				if (counter == 1) {
					loBw = tmp;
				} else if (counter == 2) {
					hiBw = tmp;
					break;
				}
				counter++;
			}

			if (!TextUtils.isEmpty(loBw)) {
				if (ConnectionChangeReceiver.getConnectivityType() == ConnectivityManager.TYPE_WIFI && !TextUtils.isEmpty(hiBw)) {
					// on WIFI and we have hi bandwidth url
					return hiBw;
				}
				// return Low Bandwidth
				return loBw;
			}

			// no bandwidth
			return hiBw;

		}
	};

	// To discover javascript errors for web views
	private WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public void onConsoleMessage(String message, int lineNumber, String sourceID) {
			if (LogMgr.isLoggable(Log.INFO)) {
				LogMgr.info(CLASS_TAG, String.format("[Line: %d] Msg: %s", lineNumber, message));
			}
		}
	};

	// Set the cursor and loads the new markup/url
	private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		private static final int SWIPE_MIN_DISTANCE = 120;
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (block.handleEvent(mContext, "tap", null))
			{
				return true;
			}
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean bResult = false;

			// Check path of axis x and y
			if (Math.abs(e1.getY() - e2.getY()) < SWIPE_MAX_OFF_PATH) {
				try {
					// Left swipe
					if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						if (allowsNavigation) {
							if(canFlip(true))
							{
								flipper.setInAnimation(slideRightIn);
								flipper.setOutAnimation(slideLeftOut);
								flipper.showNext();
								bResult = true;
								mContext.notifyDSCursorChanged(block.getNavigationDatasource(), mCurrentPosition);
							}
						}
						block.handleEvent(mContext, "swipeLeft", null);
					}// Right swipe
					else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						if (allowsNavigation) {
							if(canFlip(false))
							{
								flipper.setInAnimation(slideLeftIn);
								flipper.setOutAnimation(slideRightOut);

								if (mLowestPosition == mCurrentPosition) {
									flipper.setDisplayedChild(0);
								} else {
									flipper.showPrevious();
								}
								bResult = true;
								mContext.notifyDSCursorChanged(block.getNavigationDatasource(), mCurrentPosition);
							}
						}
						block.handleEvent(mContext, "swipeRight", null);
					}
				} catch (Exception e) {
					LogMgr.error(CLASS_TAG, "Swipe failed", e);
				}
			}
			return bResult;
		}
	}
	
	// Set the cursor and loads the new markup/url
	private class MyGestureDetectorBeforeSwipe extends GestureDetector.SimpleOnGestureListener {
		private static final int SWIPE_MIN_DISTANCE = 120;
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) 
		{
			if (block.handleEvent(mContext, "tap", null))
			{
				return true;
			}
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean bResult = false;

			// Check path of axis x and y
			if (Math.abs(e1.getY() - e2.getY()) < SWIPE_MAX_OFF_PATH) {
				try {
					// Left swipe
					if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						if (block.handleEvent(mContext, "beforeSwipeLeft", null))
						{
							// now redraw using the new data
							clearMarkUp();
							flipper.setInAnimation(slideRightIn);
							flipper.setOutAnimation(slideLeftOut);
							flipper.showNext();
							refresh();
							bResult = true;
						}
						block.handleEvent(mContext, "swipeLeft", null);
					}// Right swipe
					else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						if (block.handleEvent(mContext, "beforeSwipeRight", null))
						{
							// now redraw using the new data
							clearMarkUp();
							flipper.setInAnimation(slideLeftIn);
							flipper.setOutAnimation(slideRightOut);
							flipper.showNext();
							refresh();
							bResult = true;
						}
						block.handleEvent(mContext, "swipeRight", null);
					}
				} catch (Exception e) {
					LogMgr.error(CLASS_TAG, "Swipe failed", e);
				}
			}
			return bResult;
		}
	}
}
