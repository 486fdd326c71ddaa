package com.soltatra.app.controllers.blocks;

import android.view.View;
import android.widget.FrameLayout;

import com.soltatra.app.AppViewControllerActivity;
import com.soltatra.app.models.blocks.Block;
import com.soltatra.app.models.blocks.ImageGalleryBlock;
import com.soltatra.app.models.other.DataSourcePath;

/**
 * An image gallery: the feed's images with their captions.
 */
public class ImageGalleryController extends AbstractGalleryController {
	protected int mAdCounter;

	public ImageGalleryController(Block block) {
		super(block);
	}

	@Override
	public ImageGalleryBlock getBlock() {
		return (ImageGalleryBlock) block;
	}

	@Override
	protected View getViewLayout(AppViewControllerActivity context) {
		return new FrameLayout(context);
	}

	@Override
	public void refreshView() {
	}

	protected void displayAd() {
	}

	protected void refreshAd(boolean forceRequest) {
	}

	protected boolean displayInterstitialAd() {
		return false;
	}

	@Override
	protected String getLoadingImage() {
		return null;
	}

	@Override
	protected String getBlockImage() {
		return getBlock().getImage();
	}

	@Override
	protected String getImageCrop() {
		return null;
	}

	@Override
	protected String getImageGravity() {
		return null;
	}

	@Override
	protected boolean getNextPrevImages() {
		return false;
	}

	@Override
	protected DataSourcePath getDataSourcePath() {
		return getBlock().getFeed();
	}

	@Override
	protected boolean disableAutoScale() {
		return false;
	}

	@Override
	protected AppViewControllerActivity getContext() {
		return mContext;
	}

	@Override
	protected int getCaptionViewBackgroundRes() {
		return 0;
	}
}
