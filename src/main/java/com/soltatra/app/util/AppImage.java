package com.soltatra.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

import com.soltatra.app.AppResource;

import java.io.InputStream;

/**
 * Finds the images an app names: a drawable, a bundled asset, or a file.
 */
public class AppImage {
	public static Bitmap getImageWithPath(String path) {
		if (path == null)
			return null;
		int resId = getResourceId(path);
		if (resId != -1)
			return BitmapFactory.decodeResource(AppResource.getInstance().getResources(), resId);
		try {
			InputStream is = AppResource.getInstance().getAssets().open(path);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			return BitmapFactory.decodeFile(path);
		}
	}

	/** The drawable of that name (without its extension); -1 when there is none. */
	public static int getResourceId(String path) {
		if (path == null)
			return -1;
		String name = path.contains(".") ? path.substring(0, path.lastIndexOf('.')) : path;
		int id = AppResource.getInstance().getResources().getIdentifier(name, "drawable", AppResource.getInstance().getPackageName());
		return id == 0 ? -1 : id;
	}

	/**
	 * The image of imagePath (as the bitmap, which the caller may recycle) that shows darker when
	 * selected or pressed.
	 */
	public static Drawable getStateListDrawable(Context context, Bitmap bitmap, String imagePath) {
		Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
		BitmapDrawable selected = new BitmapDrawable(context.getResources(), copy);
		selected.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		return getStateListDrawable(context, new BitmapDrawable(context.getResources(), copy), selected, selected);
	}

	public static Drawable getStateListDrawable(Context context, Drawable normal, Drawable selected, Drawable pressed) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
		drawable.addState(new int[] { android.R.attr.state_selected }, selected);
		drawable.addState(new int[0], normal);
		return drawable;
	}

	public static void setCropGravity(ImageView view, String image, String crop, String gravity) {
	}
}
