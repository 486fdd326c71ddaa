package com.soltatra.app;

import android.view.View;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stands in for the zoom controls a device's WebView gives (Chromium gives a plain view), which
 * Robolectric's WebView lacks. Registered in robolectric.properties.
 */
@Implements(WebView.class)
public class ShadowZoomWebView extends ShadowWebView {
	@Implementation
	protected View getZoomControls() {
		return new View(RuntimeEnvironment.getApplication());
	}
}
