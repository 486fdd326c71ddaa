/*
 * This is the model for type Carousel, which adds the feed, image, size, margin and scrolling
 * attributes to the gallery caption attributes. Integer getters default to 0, except captionLines.
 */
package com.soltatra.app.models.blocks;

import com.soltatra.app.models.other.DataSourcePath;

import java.util.HashMap;

/**
 * A carousel: a scrolling row of the feed's images.
 */
public class CarouselBlock extends AbstractGalleryBlock {
	public CarouselBlock(HashMap<String, String> attributes) {
		super(attributes);
	}

	/**
	 * Parsed from the raw attribute, which is one of the paths listed by Block.getDataSourcePaths.
	 */
	public DataSourcePath getDataSource() {
		return getDataSourcePath("dataSource");
	}

	public String getImageSource() {
		return getValue("imageSource");
	}

	public String getLoadingImage() {
		return getValue("loadingImage");
	}

	public int getHeight() {
		return getInt("height", 0);
	}

	/**
	 * A fixed 100 that ignores every attribute; getHeight returns 0 when height is absent, not
	 * this value.
	 */
	public int getDefaultHeight() {
		return 100;
	}

	public int getImageWidth() {
		return getInt("imageWidth", 0);
	}

	public int getImageSpacing() {
		return getInt("imageSpacing", 0);
	}

	public int getLeftMargin() {
		return getInt("leftMargin", 0);
	}

	public int getTopMargin() {
		return getInt("topMargin", 0);
	}

	public int getRightMargin() {
		return getInt("rightMargin", 0);
	}

	public int getBottomMargin() {
		return getInt("bottomMargin", 0);
	}

	public int getCaptionLines() {
		// Defaults to 1, while the other integer attributes here default to 0.
		return getInt("captionLines", 1);
	}

	public int getAlignment() {
		return getInt("alignment", 0);
	}

	public boolean getAutoScroll() {
		return getBool("autoScroll");
	}

	public boolean isLooping() {
		return getBool("looping");
	}
}
