package com.soltatra.app.models.blocks;

import java.util.HashMap;

/**
 * An image that can be zoomed.
 */
public class ZoomableImageBlock extends Block {
	public ZoomableImageBlock(HashMap<String, String> attributes) {
		super(attributes);
	}

	public String getImageSource() {
		return getValue("imageSource");
	}
}
