package com.soltatra.app.views;

import android.content.Context;
import android.widget.ImageView;

/**
 * An image view that loads the image at a path.
 */
public class ESImageView extends ImageView {
	public ESImageView(Context context, boolean allowRecycle) {
		super(context);
	}

	public void setImagePath(String path, String crop, String gravity, boolean animate) {
	}

	public void setLoadingImagePath(String path, String crop, String gravity) {
	}

	public void setCustomWidth(int width) {
	}

	public void setCustomHeight(int height) {
	}

	public void setRoundCornerPx(int px) {
	}

	public void setLevel(int level) {
	}

	public void disableAutoScale() {
	}

	public void recycle() {
	}
}
