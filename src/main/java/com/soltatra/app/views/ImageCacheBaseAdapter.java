package com.soltatra.app.views;

import android.widget.BaseAdapter;

import com.soltatra.app.AppViewControllerActivity;
import com.soltatra.app.util.ImageCache;

/**
 * An adapter of images that come from the image cache when they are there; the others load and
 * reach their views (tagged with their path) through the cache's bus.
 */
public abstract class ImageCacheBaseAdapter extends BaseAdapter {
	private String mBusKey;

	protected abstract AppViewControllerActivity getActivityContext();

	/** Whether the image came from the cache; crop and gravity are for the subclass's own load. */
	protected boolean setImage(ESImageView image, String path, String crop, String gravity) {
		if (mBusKey == null) {
			mBusKey = ImageCache.getBusKey(this);
			ImageCache.openCache(mBusKey, getActivityContext());
		}
		return ImageCache.setImage(mBusKey, image, path);
	}
}
