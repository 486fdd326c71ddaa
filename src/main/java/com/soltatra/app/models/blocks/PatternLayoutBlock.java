/*
 * This is the model for type PatternLayout. Its settings are built as PatternLayoutSetting, and
 * its data source, first block id, empty-result text and font, and more-item image attributes are
 * read from the element.
 */
package com.soltatra.app.models.blocks;

import com.soltatra.app.models.other.DataSourcePath;
import com.soltatra.app.models.other.FontSpec;
import com.soltatra.app.models.other.settings.PatternLayoutSetting;

import java.util.HashMap;

/**
 * Rows of child blocks placed by its settings, one result per child.
 */
public class PatternLayoutBlock extends Block {
	public PatternLayoutBlock(HashMap<String, String> attributes) {
		super(attributes);
	}

	@Override
	public Class getSettingClass() {
		return PatternLayoutSetting.class;
	}

	public DataSourcePath getDataSource() {
		return getDataSourcePath("dataSource");
	}

	public String getDataSourceString() {
		// Returns the same attribute as getDataSource but expanded, while getDataSource parses it
		// raw; the two differ when it holds references.
		return getValue("dataSource");
	}

	public String getFirstBlockID() {
		return getValue("firstBlock");
	}

	public String getEmptyResultText() {
		return getValue("emptyResultText");
	}

	public FontSpec getEmptyResultFontSpec() {
		return FontSpec.getFontSpec(getValue("emptyResultFont"));
	}

	public String getMoreItemImage() {
		return getValue("moreItemImage");
	}

	public String getMoreItemImageCrop() {
		// The crop and gravity values are returned as plain strings, without being interpreted
		// here.
		return getValue("moreItemImageCrop");
	}

	public String getMoreItemImageGravity() {
		return getValue("moreItemImageGravity");
	}
}
