/*
 * This model extends Block directly rather than AbstractGalleryBlock. Its caption getters
 * therefore read their own attributes, such as the singular hasCaption flag, alongside the data
 * source and the image with its height.
 */
package com.soltatra.app.models.blocks;

import com.soltatra.app.models.other.DataSourcePath;
import com.soltatra.app.models.other.FontSpec;

import java.util.HashMap;

/**
 * A circular carousel of the feed's images.
 */
public class CircularCarouselBlock extends Block {
	public CircularCarouselBlock(HashMap<String, String> attributes) {
		super(attributes);
	}

	public DataSourcePath getDataSource() {
		return getDataSourcePath("dataSource");
	}

	public String getImage() {
		return getValue("image");
	}

	public int getImageHeight() {
		// Defaults to 0 when absent.
		return getInt("imageHeight", 0);
	}

	public boolean hasCaption() {
		return getBool("hasCaption");
	}

	public String getCaption() {
		return getValue("caption");
	}

	public FontSpec getCaptionFontSpec() {
		return FontSpec.getFontSpec(getValue("captionFont"));
	}
}
