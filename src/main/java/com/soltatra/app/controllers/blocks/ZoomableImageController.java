package com.soltatra.app.controllers.blocks;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.soltatra.app.AppViewControllerActivity;
import com.soltatra.app.R;
import com.soltatra.app.managers.LogMgr;
import com.soltatra.app.models.blocks.Block;
import com.soltatra.app.models.blocks.ZoomableImageBlock;
import com.soltatra.app.util.AppImage;
import com.soltatra.app.util.Util;

/**
 * Shows an image block inside a WebView filled from a raw HTML template. setImage only prepares
 * the fields; the page is built and loaded in ZoomWebView.onMeasure.
 */
public class ZoomableImageController extends BlockViewController {

	private static final String TAG = ZoomableImageController.class.getSimpleName();
	
	/** The template of the html page */
    private static final String HTML_TEMPLATE = Util.getStringFromRawDirectoryFile(R.raw.zoomableimage);
    
	/**  Dimension of the screen of the device */
    protected float screenWidth = 0;
    protected float screenHeight = 0;
    
    /** Dimension of the image to be displayed */
    protected float imgHeight;
    protected float imgWidth;
    
    /** Tells where to adjust the images to be well positioned of the center of the device's screen */
    protected float center;
    
    protected String height;
    protected String width;
    protected String loaderHeight;
    protected String loaderWidth;
    
    protected String img;
    
    /**
     * The drawable resource directory while the image resolves to a resource id, else the assets
     * folder that relative paths resolve against.
     */
    protected String baseUrl = "file:///android_asset/";
    
    private ZoomWebView mWebView;
    

	public ZoomableImageController(Block block) {
		super(block);
	}
	
	@Override
	public View getViewLayout(AppViewControllerActivity context) {
		mWebView = getWebView(new ZoomWebView(context));
		return mWebView;
	}
	
	@Override
	public void refreshView() {
		// Only updates fields; the new image appears on the next measure pass, when the page is
		// reloaded.
		setImage(mWebView);
	}
	
	protected ViewGroup getLayoutWithZoom(ZoomWebView webView) {
		RelativeLayout layout = new RelativeLayout(mContext);
		layout.addView(webView);
		View zoom = webView.getZoomControls();
		
		RelativeLayout.LayoutParams zoomParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		zoomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		zoomParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.addView(zoom, zoomParams);
		zoom.setVisibility(View.GONE);
		return layout;
	}
	
	/**
	 * Configures the given webview with built-in zoom controls
	 * @param webView	the webview to configure
	 * @return			a basic webview including the zoom controls
	 */
	private ZoomWebView getWebView(ZoomWebView webView) {
		// JavaScript console output from the page is forwarded to the log only when INFO logging
		// is on.
		if (LogMgr.isLoggable(Log.INFO)) {
			webView.setWebChromeClient(chromeClient);
		}
		webView.setBackgroundColor(block.getFillColor());
		setLayoutBackground(mContext, webView, block);
		
		// Sets the zoom controls visible
		webView.getSettings().setSupportZoom(true);
	    webView.getSettings().setBuiltInZoomControls(true);
	    webView.getSettings().setJavaScriptEnabled(true);
		
	    // No scroll bars
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);		
		
		webView.setWebViewClient(new WebViewClient());
		
		// Start at the smallest scale
		webView.setInitialScale(1);
			
		// Display the picture in the entire screen
		webView.getSettings().setUseWideViewPort(true);
		// Together with an initial scale of 1, the page opens zoomed out so the whole image fits
		// the view.
		webView.getSettings().setLoadWithOverviewMode(true);
		
		return webView;
	}
	
	protected boolean setImage(ZoomWebView webView) {
    
		// Adjust the image to display it in full screen
        if (mContext.isLandscapeMode()) {
        	// Starting sizes from the orientation; onMeasure may swap them if the scaled image
        	// would overflow the screen.
        	height = "100%";
            width = "auto";
            loaderHeight = "10%";
            loaderWidth = "auto";
        } else {
        	width  = "100%";
            height = "auto";
            loaderWidth = "10%";
            loaderHeight = "auto";
        }
        
        // If the picture is displayed from the resources, add to the link the file directory
        img = ((ZoomableImageBlock) block).getImageSource();
        
        // creates an image to get its dimension
        Bitmap imgTmp = AppImage.getImageWithPath(img);
        // If decoding fails, the previous dimensions stay (zero at first), and onMeasure then
        // skips centering. The bitmap is recycled because only its size is needed.
        if (imgTmp != null) {
        	imgHeight = imgTmp.getHeight();
        	imgWidth = imgTmp.getWidth();
        	imgTmp.recycle();
        }
        
        baseUrl = "file:///android_asset/";
        /*
         * Sets image from base64 string
         */
        if(img != null && img.length() > 2000) {        
		    // Any source longer than 2000 characters is treated as base64 PNG data. Length is the
		    // only test.
		    img = "data:image/png;base64," + img;
        }
        else if(AppImage.getResourceId(img) != -1) {
        	baseUrl = "file:///android_res/drawable/";
        	img = String.format("file:///android_res/drawable/%s", img);
        }
        
        return true;
	}

	/**
	 * Override the WebView to center the picture after drawn
	 * 
	 * @note onMeasure is called only when the view is visible, so the re-centering of the picture will be done when the user return
	 * to the view
	 *
	 */
	class ZoomWebView extends WebView {

		public ZoomWebView(Context context) {
			super(context);
		}
		
	    @Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	       // super.onMeasure must run first; the measured sizes below come from the specs, not
	       // from the result.
	       super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	       // Update dimension of the screen
	       screenWidth = MeasureSpec.getSize(widthMeasureSpec);
	       screenHeight = MeasureSpec.getSize(heightMeasureSpec);
	       
	       // If the image was loaded
	       if((imgHeight != 0) && (imgWidth != 0)) {
		       // Computes the image dimensions for the screen dimensions and inverse dimensions
		       // (landscape-portrait)
		       float scaleFactor;
		       if (ZoomableImageController.this.mContext.isLandscapeMode()) {
		            // Example: landscape 1280x720, image 800x600 gives scale 720/600 = 1.2 and
		            // scaled width 960, so center = (1280 - 960) / 2 = 160. A scaled width above
		            // 1280 switches to fit-width with center 0.
		            scaleFactor = screenHeight / imgHeight;
		            // Correct the image position to be at the center of the screen
				    center = (screenWidth - (imgWidth * scaleFactor)) / 2;
				    // If the image was too large in landscape, display it in portrait
				    if ((imgWidth * scaleFactor) > screenWidth) {
				    	width = "100%";
				        height = "auto";
				        loaderWidth = "10%";
				        loaderHeight = "auto";
					    center = 0;
				    }
		        } else {
		        	scaleFactor = screenWidth / imgWidth;
		        	// Correct the image position to be at the center of the screen
					center = (screenHeight - (imgHeight * scaleFactor)) / 2;
					// If the image was too tall in portrait, display it in landscape
					if ((imgHeight * scaleFactor) > screenHeight) {
						height = "100%";
				        width = "auto";
				        loaderHeight = "10%";
				        loaderWidth = "auto";
					    center = 0;
					}
		        }
	       }

	       // The order must match the format specifiers in the template: center offset, loader
	       // width, loader height, image source, width, height.
	       Object[] args = {	(int) center,
	    		   				loaderWidth, 
	    		   				loaderHeight, 
	    		   				TextUtils.isEmpty(img) ? "es_transparent.png" : img, 
	    		   				width,
	    		   				height};
	       // Reloads the page on every measure. An empty source falls back to es_transparent.png,
	       // resolved against baseUrl.
	       loadDataWithBaseURL(baseUrl, String.format(HTML_TEMPLATE, args), null, "utf-8", "about:blank");
	    }
	}
	
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onConsoleMessage(String msg, int line, String sourceID) {
        	LogMgr.info(TAG, String.format("[Line: %d] Msg: %s", line, msg));
        }
        
        public void addMessageToConsole(String msg, int line, String src) {
        	LogMgr.info(TAG, String.format("[Line: %d] Msg: %s", line, msg));
        }
    };

}
