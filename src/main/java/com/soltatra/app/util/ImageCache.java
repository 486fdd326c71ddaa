package com.soltatra.app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.commonsware.cwac.bus.AbstractBus;
import com.commonsware.cwac.task.AsyncTaskEx;
import com.commonsware.cwac.thumbnail.ThumbnailMessage;
import com.soltatra.app.views.ESImageView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Images by path (AppImage's, or a URL), loaded once and kept. setImage answers from memory, or
 * loads the image off the UI thread and answers through the bus: each receiver opened under the
 * same bus key gives it to the view of its activity whose tag is the image's path.
 */
public class ImageCache {
	private static final Map<String, Bitmap> sImages = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private static final AbstractBus<ThumbnailMessage, String> sBus = new AbstractBus<ThumbnailMessage, String>() {
		@Override
		protected String getKey(ThumbnailMessage message) {
			return message.getKey();
		}
	};

	public static String getBusKey(Object owner) {
		return owner.getClass().getName() + "@" + System.identityHashCode(owner);
	}

	public static AbstractBus.Receiver<ThumbnailMessage> openCache(String busKey, final Context context) {
		AbstractBus.Receiver<ThumbnailMessage> receiver = new AbstractBus.Receiver<ThumbnailMessage>() {
			public void onReceive(ThumbnailMessage message) {
				View view = ((Activity) context).getWindow().getDecorView().findViewWithTag(message.getUrl());
				if (view instanceof ESImageView)
					((ESImageView) view).setImageBitmap(message.getBitmap());
			}
		};
		sBus.register(busKey, receiver);
		return receiver;
	}

	public static void closeCache(AbstractBus.Receiver<ThumbnailMessage> receiver) {
		sBus.unregister(receiver);
	}

	/** Shows the image if it is in memory; otherwise false, and it loads and answers on the bus. */
	public static boolean setImage(final String busKey, ESImageView view, final String path) {
		Bitmap bitmap = getCachedImage(path);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			return true;
		}
		new AsyncTaskEx<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... paths) {
				return getImage(paths[0]);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				sBus.send(new ThumbnailMessage(busKey, path, result));
			}
		}.execute(path);
		return false;
	}

	/** The image at the path, kept once loaded; null when there is none. */
	public static Bitmap getImage(String path) {
		Bitmap bitmap = getCachedImage(path);
		if (bitmap == null) {
			bitmap = Util.isLocalFileURL(path) ? AppImage.getImageWithPath(path) : download(path);
			if (bitmap != null)
				sImages.put(path, bitmap);
		}
		return bitmap;
	}

	private static Bitmap getCachedImage(String path) {
		Bitmap bitmap = sImages.get(path);
		return bitmap == null || bitmap.isRecycled() ? null : bitmap;
	}

	/** One download at a time, so an image asked for twice downloads once. */
	private static synchronized Bitmap download(String url) {
		if (getCachedImage(url) != null)
			return getCachedImage(url);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				return connection.getResponseCode() == HttpURLConnection.HTTP_OK ? BitmapFactory.decodeStream(connection.getInputStream()) : null;
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
