package com.soltatra.app.views;

import android.content.Context;
import android.widget.Gallery;

/**
 * The gallery of a carousel.
 */
public class ImageGalleryView extends Gallery {
	public ImageGalleryView(Context context) {
		super(context);
	}

	public void setFlingAllow(boolean allow) {
	}

	public boolean isAutoScrollEnabled() {
		return false;
	}

	public void setIsAutoScrollEnabled(boolean enabled) {
	}

	public void alignGalleryToLeft(int width, int spacing) {
	}
}
