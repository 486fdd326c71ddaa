/*
 * Holds the caption and corner attributes shared by the gallery models, whose subclasses add their
 * own feed and image attributes. Every getter re-reads and expands its attribute on each call.
 */
package com.soltatra.app.models.blocks;

import com.soltatra.app.models.other.FontSpec;

import java.util.HashMap;

/**
 * The common part of the gallery blocks: images with captions.
 */
public abstract class AbstractGalleryBlock extends Block {
	public AbstractGalleryBlock(HashMap<String, String> attributes) {
		super(attributes);
	}

	public boolean hasCaptions() {
		return getBool("hasCaptions");
	}

	public String getCaption() {
		return getValue("caption");
	}

	public String getCaptionPosition() {
		return getValue("captionPosition");
	}

	public FontSpec getCaptionFontSpec() {
		return FontSpec.getFontSpec(getValue("captionFont"));
	}

	public int getCaptionBackgroundColor() {
		return getColor("captionBackgroundColor");
	}

	public int getRoundCornerPx() {
		// When the attribute is absent, 0 is the default passed to Util.getInt.
		return getInt("roundCornerPx", 0);
	}
}
