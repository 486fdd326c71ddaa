package com.soltatra.app.managers;

import android.content.Context;

import com.soltatra.app.util.VideoPojo;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.URI;
import java.util.List;

/**
 * HTTP requests over Apache HttpClient, which follows redirects. Plain HTTP only: each request
 * has a client of its own with a plain connection manager. A response's body is read whole, so
 * it can still be read once the connection is closed.
 */
public class HttpManager {
	private static final String CLASS_TAG = HttpManager.class.getSimpleName();
	private static final int TIMEOUT = 30000;

	public static HttpResponse executeGet(String url, int timeout) throws IOException {
		return execute(new HttpGet(url), timeout, null);
	}

	public static HttpResponse executeHead(String url) throws IOException {
		return execute(new HttpHead(url), TIMEOUT, null);
	}

	/** A request with the usual timeout. */
	public static HttpResponse execute(HttpUriRequest request) throws IOException {
		return execute(request, TIMEOUT, null);
	}

	/** The URL that url leads to after its redirects; url itself when the request fails. */
	public static VideoPojo getRedirect(Context context, String url) {
		HttpClientContext httpContext = HttpClientContext.create();
		try {
			execute(new HttpHead(url), TIMEOUT, httpContext);
			List<URI> redirects = httpContext.getRedirectLocations();
			if (redirects != null && !redirects.isEmpty())
				return new VideoPojo(redirects.get(redirects.size() - 1).toString());
		} catch (Exception e) {
			LogMgr.error(CLASS_TAG, e);
		}
		return new VideoPojo(url);
	}

	private static HttpResponse execute(HttpUriRequest request, int timeout, HttpContext context) throws IOException {
		CloseableHttpClient client = HttpClients.custom()
				.setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(timeout).setSocketTimeout(timeout).build())
				.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory> create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.build();
		try {
			HttpResponse response = client.execute(request, context);
			if (response.getEntity() != null)
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
			return response;
		} finally {
			client.close();
		}
	}
}
