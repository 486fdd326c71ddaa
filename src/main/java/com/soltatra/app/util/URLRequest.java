package com.soltatra.app.util;

import com.soltatra.app.managers.HttpManager;
import com.soltatra.app.managers.LogMgr;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

/**
 * An HTTP request, a GET of a URL or a prepared request, sent on a background thread. On that
 * thread its delegate gets the body of the answer (finishWithData), or the error when no answer
 * came (failedWithError); without a delegate the request is only sent.
 */
public class URLRequest {
	private static final String CLASS_TAG = URLRequest.class.getSimpleName();
	private String mUrl;
	private HttpUriRequest mRequest;

	public URLRequest(String url) {
		mUrl = url;
	}

	public URLRequest(HttpUriRequest request) {
		mRequest = request;
	}

	public void start(final URLRequestDelegate delegate) {
		new Thread(CLASS_TAG) {
			@Override
			public void run() {
				try {
					HttpResponse response = HttpManager.execute(mRequest != null ? mRequest : new HttpGet(mUrl));
					String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
					if (delegate != null)
						delegate.finishWithData(URLRequest.this, new StringBuilder(body));
				} catch (Exception e) {
					LogMgr.error(CLASS_TAG, e);
					if (delegate != null)
						delegate.failedWithError(URLRequest.this, e.toString());
				}
			}
		}.start();
	}
}
