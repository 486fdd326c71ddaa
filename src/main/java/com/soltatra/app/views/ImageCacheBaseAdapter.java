package com.soltatra.app.views;

import android.widget.BaseAdapter;

import com.soltatra.app.AppViewControllerActivity;

/**
 * An adapter of images that come from the image cache when they are there.
 */
public abstract class ImageCacheBaseAdapter extends BaseAdapter {
	protected abstract AppViewControllerActivity getActivityContext();

	protected boolean setImage(ESImageView image, String path, String crop, String gravity) {
		return false;
	}
}
