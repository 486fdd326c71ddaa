package com.soltatra.app.util;

import android.content.Context;

import com.commonsware.cwac.bus.AbstractBus;
import com.commonsware.cwac.thumbnail.ThumbnailMessage;
import com.soltatra.app.views.ESImageView;

/**
 * Images loaded once and kept, answering their receivers through a bus.
 */
public class ImageCache {
	public static String getBusKey(Object owner) {
		return owner.getClass().getName() + "@" + System.identityHashCode(owner);
	}

	public static AbstractBus.Receiver<ThumbnailMessage> openCache(String busKey, Context context) {
		return null;
	}

	public static void closeCache(AbstractBus.Receiver<ThumbnailMessage> receiver) {
	}

	public static boolean setImage(String busKey, ESImageView view, String path) {
		return false;
	}
}
