package com.soltatra.app.models.other;

import android.graphics.Typeface;

import com.soltatra.app.util.Util;

/**
 * A text style written "family,size,#color,style" (style: normal, bold, italic or bold_italic);
 * parts may be left out from the end, e.g. "sans-serif,14".
 */
public class FontSpec {
	private static final String[] STYLES = { "normal", "bold", "italic", "bold_italic" };
	private String mFamily;
	private float mPointSize = 14;
	private int mColor;
	private int mStyle = Typeface.NORMAL;

	public FontSpec(String spec) {
		String[] parts = spec.split(",");
		mFamily = parts[0].trim();
		if (parts.length > 1)
			mPointSize = Util.getInt(parts[1], 14);
		if (parts.length > 2)
			mColor = Util.getColor(parts[2]);
		for (int i = 0; parts.length > 3 && i < STYLES.length; i++)
			if (STYLES[i].equalsIgnoreCase(parts[3].trim()))
				mStyle = i;
	}

	/** The font of a value, or null when the value is empty. */
	public static FontSpec getFontSpec(String spec) {
		return (spec == null || spec.trim().length() == 0) ? null : new FontSpec(spec);
	}

	public float getPointSize() {
		return mPointSize;
	}

	/** 0 when unset. */
	public int getColor() {
		return mColor;
	}

	public int getStyle() {
		return mStyle;
	}

	public Typeface getTypeface() {
		return Typeface.create(mFamily.length() == 0 ? null : mFamily, mStyle);
	}
}
