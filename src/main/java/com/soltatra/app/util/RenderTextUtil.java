package com.soltatra.app.util;

/**
 * Turns the text markup of list items into HTML.
 */
public class RenderTextUtil {
	public static String getHtmlFromTextMarkup(String text) {
		return text;
	}
}
