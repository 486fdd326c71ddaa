package com.soltatra.app.util;

import android.text.Html;

/**
 * Text helpers for shared posts.
 */
public class TemplateFormatter {
	/** The text of some HTML, its tags removed and its entities decoded. */
	public static String stripHtml(String html) {
		return Html.fromHtml(html).toString().trim();
	}
}
