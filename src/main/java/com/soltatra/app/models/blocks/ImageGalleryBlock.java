/*
 * A gallery with a feed path, which Block.getDataSourcePaths also lists, plus an image, AdMarvel
 * ids and an ad frequency. ImageGallery2Block reuses it.
 */
package com.soltatra.app.models.blocks;

import com.soltatra.app.models.other.DataSourcePath;

import java.util.HashMap;

/**
 * An image gallery: one image per row of its feed.
 */
public class ImageGalleryBlock extends AbstractGalleryBlock {
	public ImageGalleryBlock(HashMap<String, String> attributes) {
		super(attributes);
	}

	public DataSourcePath getFeed() {
		return getDataSourcePath("feed");
	}

	public String getImage() {
		return getValue("image");
	}

	public int getAdFrequency() {
		// Defaults to 0 when absent.
		return getInt("adFrequency", 0);
	}

	public String getAdMarvelPublisherId() {
		return getValue("adMarvelPublisherId");
	}

	public String getAdMarvelSiteId() {
		return getValue("adMarvelSiteId");
	}
}
