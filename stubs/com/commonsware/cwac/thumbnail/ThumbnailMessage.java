// Stand-in for the CWAC thumbnail library's ThumbnailMessage: sent on an AbstractBus when an image has loaded.
// getKey() is the bus key it is for, getUrl() the image's address, getBitmap() the image (null if it failed).
package com.commonsware.cwac.thumbnail;

import android.graphics.Bitmap;

public class ThumbnailMessage {
	private final String mKey;
	private final String mUrl;
	private final Bitmap mBitmap;

	public ThumbnailMessage(String key, String url, Bitmap bitmap) {
		mKey = key;
		mUrl = url;
		mBitmap = bitmap;
	}

	public String getKey() {
		return mKey;
	}

	public String getUrl() {
		return mUrl;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}
}
