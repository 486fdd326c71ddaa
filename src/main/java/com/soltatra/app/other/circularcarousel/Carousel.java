package com.soltatra.app.other.circularcarousel;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

/**
 * Images placed on a circle that turns to the selected one.
 */
public class Carousel extends CarouselAdapter<Object> {
	public Carousel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallbackDuringFling(boolean callback) {
	}

	public void setGravity(int gravity) {
	}

	public void setOnItemClickListener(CarouselAdapter.OnItemClickListener listener) {
	}

	public void setOnItemSelectedListener(CarouselAdapter.OnItemSelectedListener listener) {
	}

	public void updateImages(List<String> images, int imageHeight) {
	}
}
