package com.soltatra.app.views;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.soltatra.app.AppResource;

/**
 * The gallery of the image gallery and carousel blocks. Unless flings are allowed, a fling moves
 * one image; auto-scroll is a switch its controller's timer reads.
 */
public class ImageGalleryView extends Gallery {
	private boolean mFlingAllow;
	private boolean mAutoScrollEnabled;

	public ImageGalleryView(Context context) {
		super(context);
	}

	public void setFlingAllow(boolean allow) {
		mFlingAllow = allow;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (mFlingAllow)
			return super.onFling(e1, e2, velocityX, velocityY);
		return onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
	}

	public boolean isAutoScrollEnabled() {
		return mAutoScrollEnabled;
	}

	public void setIsAutoScrollEnabled(boolean enabled) {
		mAutoScrollEnabled = enabled;
	}

	/**
	 * Puts the selected image (of that width) at the left edge, after the spacing, instead of the
	 * centre: the gallery reaches out past the left edge of the screen by the difference.
	 */
	public void alignGalleryToLeft(int width, int spacing) {
		MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
		params.leftMargin = -(AppResource.getInstance().getWidth() - width - 2 * spacing);
		setLayoutParams(params);
	}
}
