package com.soltatra.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * A horizontal scroll view with images at its edges.
 */
public class ESHorizontalScrollView extends HorizontalScrollView {
	public ESHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLeftImageView(ImageView view) {
	}

	public void setRightImageView(ImageView view) {
	}

	public void setTotalWidth(int width) {
	}
}
