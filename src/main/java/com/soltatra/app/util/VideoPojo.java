package com.soltatra.app.util;

/**
 * A media URL after its redirects.
 */
public class VideoPojo {
	private String mUrl;

	public VideoPojo(String url) {
		mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}
}
