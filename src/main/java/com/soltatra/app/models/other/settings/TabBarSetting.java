/*
 * Reads a tab's attributes: its normal and selected image paths, and a badge whose text comes from
 * a data source path and a format expression, drawn in a parsed font over a background image and
 * placed by four integer positions.
 */
package com.soltatra.app.models.other.settings;

import com.soltatra.app.models.other.DataSourcePath;
import com.soltatra.app.models.other.FontSpec;

import java.util.HashMap;

/**
 * A tab of a tab bar: its images and badge.
 */
public class TabBarSetting extends Setting {
	public TabBarSetting(HashMap<String, String> attributes) {
		super(attributes);
	}

	public String getImage() {
		return getValue("image");
	}

	public String getSelectedImage() {
		return getValue("selectedImage");
	}

	public DataSourcePath getBadgeDataSourcePath() {
		return getDataSourcePath("badgeDataSource");
	}

	public String getBadgeFormatExpression() {
		return getValue("badgeFormat");
	}

	/**
	 * FontSpec.getFontSpec gives null for a null or blank "badgeFont", so callers need their own
	 * default font; "sans-serif,12" gives size 12, colour 0 and normal style.
	 */
	public FontSpec getBadgeFontSpec() {
		return FontSpec.getFontSpec(getValue("badgeFont"));
	}

	public String getBadgeBackgroundImage() {
		return getValue("badgeBackgroundImage");
	}

	/**
	 * All four positions default to 0.
	 */
	public int getBadgePositionLeft() {
		return getInt("badgePositionLeft", 0);
	}

	public int getBadgePositionTop() {
		return getInt("badgePositionTop", 0);
	}

	public int getBadgePositionRight() {
		return getInt("badgePositionRight", 0);
	}

	public int getBadgePositionBottom() {
		return getInt("badgePositionBottom", 0);
	}
}
