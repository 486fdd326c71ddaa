/*
 * The FrameLayout base of the circular carousel and its listener interfaces; Carousel reports a
 * click or selection with itself, the child view, and the child's index passed as both position
 * and id.
 */
package com.soltatra.app.other.circularcarousel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The base of the circular carousel, with its listeners.
 */
public abstract class CarouselAdapter<T> extends FrameLayout {
	public interface OnItemClickListener {
		void onItemClick(CarouselAdapter<?> parent, View view, int position, long id);
	}

	public interface OnItemSelectedListener {
		void onItemSelected(CarouselAdapter<?> parent, View view, int position, long id);
		void onNothingSelected(CarouselAdapter<?> parent);
	}

	public CarouselAdapter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
