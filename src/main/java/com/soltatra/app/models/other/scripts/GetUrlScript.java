/*
 * Script of type "url_get" that fires a request to the URL expanded from its "url" key.
 */
package com.soltatra.app.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.soltatra.app.util.URLRequest;

public class GetUrlScript extends Script {
	public String getType() {
		return "url_get";
	}

	public boolean exec(Activity context, View view) {
		String url = getUrl();

		// If the key expands to null, no request is made, but exec still returns true.
		if (url != null) {
			URLRequest request = new URLRequest(url);
			request.start(null);
		}

		return true;
	}

	private String getUrl() {
		return expandKey("url");
	}
};
