package com.soltatra.app.other.circularcarousel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.soltatra.app.views.ESImageView;

import java.util.List;

/**
 * Images placed round a circle seen from the front: the selected one in front and largest, the
 * others smaller towards the back. Tapping an image turns it to the front (it is selected),
 * tapping the front one clicks it, and a fling turns the circle by an image per 1000 px/s.
 */
public class Carousel extends CarouselAdapter<Object> {
	private OnItemClickListener mClickListener;
	private OnItemSelectedListener mSelectedListener;
	private boolean mCallbackDuringFling = true;
	private int mGravity = Gravity.CENTER_VERTICAL;
	private int mSelected;

	private final GestureDetector mGestureDetector;

	private final OnClickListener mImageClick = new OnClickListener() {
		public void onClick(View view) {
			int position = indexOfChild(view);
			if (position != mSelected)
				select(position, true);
			else if (mClickListener != null)
				mClickListener.onItemClick(Carousel.this, view, position, position);
		}
	};

	public Carousel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				int steps = Math.max(1, (int) Math.abs(velocityX) / 1000);
				for (int i = 1; i <= steps; i++)
					select(mSelected + (velocityX < 0 ? 1 : -1), mCallbackDuringFling || i == steps);
				return true;
			}
		});
	}

	/** Whether each image the fling passes is reported selected, or only the last. */
	public void setCallbackDuringFling(boolean callback) {
		mCallbackDuringFling = callback;
	}

	/** The vertical gravity of the images. */
	public void setGravity(int gravity) {
		mGravity = gravity;
	}

	public void setOnItemClickListener(CarouselAdapter.OnItemClickListener listener) {
		mClickListener = listener;
	}

	public void setOnItemSelectedListener(CarouselAdapter.OnItemSelectedListener listener) {
		mSelectedListener = listener;
	}

	/** Shows the images (square, imageHeight px, or their own size for 0) and reports the selected one. */
	public void updateImages(List<String> images, int imageHeight) {
		removeAllViews();
		int size = imageHeight > 0 ? imageHeight : LayoutParams.WRAP_CONTENT;
		for (String image : images) {
			ESImageView view = new ESImageView(getContext(), false);
			view.setImagePath(image, "scale", null, false);
			view.setOnClickListener(mImageClick);
			addView(view, new LayoutParams(size, size));
		}
		select(mSelected, true);
	}

	private void select(int position, boolean notify) {
		int count = getChildCount();
		if (count == 0)
			return;
		mSelected = (position % count + count) % count;
		requestLayout();
		if (notify && mSelectedListener != null)
			mSelectedListener.onItemSelected(this, getChildAt(mSelected), mSelected, mSelected);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			double angle = 2 * Math.PI * (i - mSelected) / count;
			int width = child.getMeasuredWidth(), height = child.getMeasuredHeight();
			int x = (int) ((right - left - width) / 2 * (1 + Math.sin(angle)));
			int y = (mGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ? getPaddingTop() : (bottom - top - height) / 2;
			child.layout(x, y, x + width, y + height);
			// 1 in front, -1 at the back: the nearer, the larger and the higher in drawing order
			float depth = (float) Math.cos(angle);
			child.setScaleX(0.75f + depth / 4);
			child.setScaleY(0.75f + depth / 4);
			child.setZ(depth);
		}
	}
}
