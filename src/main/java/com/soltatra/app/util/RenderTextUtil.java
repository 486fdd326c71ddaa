package com.soltatra.app.util;

/**
 * Turns the text markup of list items into HTML: **bold**, *italic* and line breaks.
 */
public class RenderTextUtil {
	public static String getHtmlFromTextMarkup(String text) {
		return text == null ? null : text.replaceAll("\\*\\*(.+?)\\*\\*", "<b>$1</b>").replaceAll("\\*(.+?)\\*", "<i>$1</i>").replace("\n", "<br/>");
	}
}
