package com.soltatra.app.models.blocks;

import java.util.HashMap;

/**
 * The flipper gallery (type ImageGallery2): an image gallery shown one image at a time.
 */
public class ImageGallery2Block extends ImageGalleryBlock {
	public ImageGallery2Block(HashMap<String, String> attributes) {
		super(attributes);
	}
}
