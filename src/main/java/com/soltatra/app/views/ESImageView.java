package com.soltatra.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.commonsware.cwac.task.AsyncTaskEx;
import com.soltatra.app.R;
import com.soltatra.app.util.AppImage;
import com.soltatra.app.util.ImageCache;
import com.soltatra.app.util.Util;

/**
 * An image view that shows the image at a path (a drawable's name, an asset, a file or a URL,
 * which loads off the UI thread), scaled as its crop and gravity say, with optional round corners
 * and a custom size. Its loading image shows while a URL loads; a missing image shows a plain
 * placeholder.
 */
public class ESImageView extends ImageView {
	private boolean mAllowRecycle;
	private boolean mAutoScale = true;
	private int mCustomWidth, mCustomHeight, mRoundCornerPx;
	private String mPath, mCrop, mGravity;
	private String mLoadingPath, mLoadingCrop, mLoadingGravity;

	public ESImageView(Context context, boolean allowRecycle) {
		super(context);
		mAllowRecycle = allowRecycle;
	}

	public void setImagePath(final String path, String crop, String gravity, final boolean animate) {
		mPath = path;
		mCrop = crop;
		mGravity = gravity;
		if (Util.isLocalFileURL(path)) {
			showImage(ImageCache.getImage(path), animate);
			return;
		}
		setLevel(0);
		new AsyncTaskEx<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... paths) {
				return ImageCache.getImage(paths[0]);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (path == mPath)
					showImage(bitmap, animate);
			}
		}.execute(path);
	}

	private void showImage(Bitmap bitmap, boolean animate) {
		setImageBitmap(bitmap);
		if (animate)
			startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
	}

	/** The image itself (from a load or the image cache), scaled by the image's crop and gravity. */
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		setScaleType(mAutoScale ? AppImage.getScaleType(mCrop, mGravity) : ScaleType.CENTER);
		show(bitmap);
	}

	private void show(Bitmap bitmap) {
		if (bitmap == null) {
			setImageResource(R.drawable.image_placeholder);
		} else if (mRoundCornerPx > 0) {
			Bitmap rounded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			new Canvas(rounded).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), mRoundCornerPx, mRoundCornerPx, paint);
			super.setImageBitmap(rounded);
		} else {
			super.setImageBitmap(bitmap);
		}
	}

	public void setLoadingImagePath(String path, String crop, String gravity) {
		mLoadingPath = path;
		mLoadingCrop = crop;
		mLoadingGravity = gravity;
	}

	/** Level 0 is the loading state: the loading image shows, if there is one. */
	public void setLevel(int level) {
		if (level == 0 && mLoadingPath != null) {
			setScaleType(AppImage.getScaleType(mLoadingCrop, mLoadingGravity));
			show(AppImage.getImageWithPath(mLoadingPath));
		}
	}

	public void setCustomWidth(int width) {
		mCustomWidth = width;
	}

	public void setCustomHeight(int height) {
		mCustomHeight = height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(mCustomWidth > 0 ? mCustomWidth : getMeasuredWidth(), mCustomHeight > 0 ? mCustomHeight : getMeasuredHeight());
	}

	public void setRoundCornerPx(int px) {
		mRoundCornerPx = px;
	}

	/** Shows images at their own size, whatever the crop. */
	public void disableAutoScale() {
		mAutoScale = false;
	}

	/** Drops the image and frees its bitmap, if the view allows recycling. */
	public void recycle() {
		Drawable drawable = getDrawable();
		if (!mAllowRecycle)
			return;
		setImageDrawable(null);
		if (drawable instanceof BitmapDrawable)
			((BitmapDrawable) drawable).getBitmap().recycle();
	}
}
