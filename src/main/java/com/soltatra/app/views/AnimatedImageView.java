package com.soltatra.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view whose image may be an animation.
 */
public class AnimatedImageView extends ImageView {
	public AnimatedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
