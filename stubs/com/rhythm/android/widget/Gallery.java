// Stand-in for the Rhythm SDK's Gallery widget: only its LayoutParams(width, height) is used, so this holds just that.
package com.rhythm.android.widget;

import android.view.ViewGroup;

public class Gallery {
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
