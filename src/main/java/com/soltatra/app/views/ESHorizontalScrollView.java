package com.soltatra.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * A horizontal scroll view with images at its edges: each shows while there is more to scroll
 * towards its side.
 */
public class ESHorizontalScrollView extends HorizontalScrollView {
	private ImageView mLeftImageView;
	private ImageView mRightImageView;
	private int mTotalWidth;

	public ESHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLeftImageView(ImageView view) {
		mLeftImageView = view;
		updateEdgeImages();
	}

	public void setRightImageView(ImageView view) {
		mRightImageView = view;
		updateEdgeImages();
	}

	/** The width of the content, which the visible width is compared with. */
	public void setTotalWidth(int width) {
		mTotalWidth = width;
		updateEdgeImages();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateEdgeImages();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateEdgeImages();
	}

	private void updateEdgeImages() {
		if (mLeftImageView != null)
			mLeftImageView.setVisibility(getScrollX() > 0 ? VISIBLE : GONE);
		if (mRightImageView != null)
			mRightImageView.setVisibility(getScrollX() + getWidth() - getPaddingLeft() - getPaddingRight() < mTotalWidth ? VISIBLE : GONE);
	}
}
