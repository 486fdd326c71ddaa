package com.soltatra.app.managers;

import android.content.Context;

import com.soltatra.app.util.VideoPojo;

import org.apache.http.HttpResponse;

/**
 * HTTP requests over Apache HttpClient.
 */
public class HttpManager {
	public static HttpResponse executeGet(String url, int timeout) throws Exception {
		throw new UnsupportedOperationException();
	}

	public static HttpResponse executeHead(String url) throws Exception {
		throw new UnsupportedOperationException();
	}

	public static VideoPojo getRedirect(Context context, String url) {
		return new VideoPojo(url);
	}
}
