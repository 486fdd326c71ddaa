package com.soltatra.app.controllers.blocks;

import android.view.View;
import android.widget.AdapterView;

import com.soltatra.app.AppResource;
import com.soltatra.app.AppViewControllerActivity;
import com.soltatra.app.R;
import com.soltatra.app.datasource.QueryMgr;
import com.soltatra.app.datasource.QueryResults;
import com.soltatra.app.models.blocks.Block;
import com.soltatra.app.models.blocks.ImageGalleryBlock;
import com.soltatra.app.models.other.DataSourcePath;
import com.soltatra.app.views.ImageGalleryView;

/**
 * An image gallery: the feed's images, one a row, with their captions; a fling moves one image.
 * A tap runs the block's tap at that row. Each image shown counts in mAdCounter, for the
 * interstitial ads of the subclass.
 */
public class ImageGalleryController extends AbstractGalleryController {
	protected int mAdCounter;
	private ImageGalleryView mGallery;
	private QueryResults mQueryResults;

	public ImageGalleryController(Block block) {
		super(block);
	}

	@Override
	public ImageGalleryBlock getBlock() {
		return (ImageGalleryBlock) block;
	}

	@Override
	protected View getViewLayout(AppViewControllerActivity context) {
		mGallery = new ImageGalleryView(context);
		setLayoutBackground(context, mGallery, block);
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mQueryResults.setCursorIndex(position);
				block.handleEvent(mContext, "tap", view);
			}
		});
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			/** The gallery may report the same selection again. */
			private int mShownPosition = -1;

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position == mShownPosition)
					return;
				mShownPosition = position;
				mAdCounter++;
				if (displayInterstitialAd())
					displayAd();
				refreshAd(false);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		return mGallery;
	}

	@Override
	public void refreshView() {
		QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(getDataSourcePath());
		if (queryMgr == null)
			return;
		mQueryResults = queryMgr.getCurrentQueryResults();
		ImageGalleryAdapter adapter = (ImageGalleryAdapter) mGallery.getAdapter();
		if (adapter == null) {
			mGallery.setAdapter(new ImageGalleryAdapter(mQueryResults));
		} else {
			adapter.refresh(mQueryResults);
			adapter.notifyDataSetChanged();
		}
		refreshAd(false);
	}

	/** Shows the interstitial ad that is available (the ad subclass). */
	protected void displayAd() {
	}

	/** Requests an ad when one is due, or always when forced (the ad subclass). */
	protected void refreshAd(boolean forceRequest) {
	}

	/** Whether an ad is due now and available (the ad subclass). */
	protected boolean displayInterstitialAd() {
		return false;
	}

	@Override
	protected boolean isImageGallery() {
		return true;
	}

	@Override
	protected String getLoadingImage() {
		return "default_loading_image";
	}

	@Override
	protected String getBlockImage() {
		return getBlock().getImage();
	}

	@Override
	protected String getImageCrop() {
		return "scale";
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
		return R.drawable.rounded_corner_rectangle;
	}
}
