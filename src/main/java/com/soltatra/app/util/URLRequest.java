package com.soltatra.app.util;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * An HTTP request sent on a background thread, answering its delegate.
 */
public class URLRequest {
	private String mUrl;
	private HttpUriRequest mRequest;

	public URLRequest(String url) {
		mUrl = url;
	}

	public URLRequest(HttpUriRequest request) {
		mRequest = request;
	}

	public void start(URLRequestDelegate delegate) {
	}
}
