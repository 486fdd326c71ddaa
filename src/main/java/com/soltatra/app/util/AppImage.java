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
import android.widget.ImageView.ScaleType;

import com.soltatra.app.AppResource;
import com.soltatra.app.R;

import java.io.File;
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
			return new File(path).exists() ? BitmapFactory.decodeFile(path) : null;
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
		Bitmap bitmap = getImageWithPath(image);
		if (bitmap == null)
			view.setImageResource(R.drawable.image_placeholder);
		else
			view.setImageBitmap(bitmap);
		view.setScaleType(getScaleType(crop, gravity));
	}

	/**
	 * How setCropGravity scales an image (a missing one shows the placeholder): crop "crop" fills the view and cuts the overflow, "fill" stretches, "scale" (or none) fits
	 * the image inside; gravity "t"/"l" puts a fitted image at the start, "b"/"r" at the end, and
	 * "c" with no crop centres it unscaled.
	 */
	public static ScaleType getScaleType(String crop, String gravity) {
		if ("crop".equals(crop))
			return ScaleType.CENTER_CROP;
		if ("fill".equals(crop))
			return ScaleType.FIT_XY;
		if (crop == null && "c".equals(gravity))
			return ScaleType.CENTER;
		if ("t".equals(gravity) || "l".equals(gravity))
			return ScaleType.FIT_START;
		return "b".equals(gravity) || "r".equals(gravity) ? ScaleType.FIT_END : ScaleType.FIT_CENTER;
	}
}
