package com.soltatra.app.util;

import android.text.TextUtils;

/**
 * HTML helpers.
 */
public class HtmlUtil {
	/** The text with its HTML special characters escaped, for showing markup as text. */
	public static String forHTML(String text) {
		return text == null ? null : TextUtils.htmlEncode(text);
	}
}
