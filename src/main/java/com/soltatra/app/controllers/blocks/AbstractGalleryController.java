/*
 * Base for gallery-style blocks: an inner adapter turns rows of a QueryResults into image cells,
 * moving the shared results cursor to each row so the subclass hooks such as getBlockImage and the
 * block's caption read that row's values. When the adapter is given a gallery view, it pads the
 * count by six and maps positions onto rows in a circle, so copies of the last rows come before
 * the first row and copies of the first rows follow the last. Image views created for an image
 * gallery go into a three-slot list that recycles the oldest one when full, and onDestroy recycles
 * whatever is left. When the query manager for this block's data source finishes an append,
 * refresh is posted to the UI thread.
 */
package com.soltatra.app.controllers.blocks;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltatra.app.AppResource;
import com.soltatra.app.AppViewControllerActivity;
import com.soltatra.app.R;
import com.soltatra.app.datasource.QueryMgr;
import com.soltatra.app.datasource.QueryResults;
import com.soltatra.app.models.blocks.AbstractGalleryBlock;
import com.soltatra.app.models.blocks.Block;
import com.soltatra.app.models.other.DataSourcePath;
import com.soltatra.app.models.other.FontSpec;
import com.soltatra.app.views.ESImageView;
import com.soltatra.app.views.ImageCacheBaseAdapter;
import com.soltatra.app.views.ImageGalleryView;
import com.rhythm.android.widget.Gallery;

import java.util.ArrayList;

public abstract class AbstractGalleryController extends BlockViewController {
	public final static String CAPTION_POSITION_BOTTOM = "Bottom";
	
	protected class ImageGalleryAdapter extends ImageCacheBaseAdapter {
		/**
		 * Padding added to the count only when a gallery is attached: three positions before the
		 * first row and three after the last, which is why getRowIndex subtracts three.
		 */
		public static final int ADDED_EXTRA = 6;
		private ImageGalleryView mGallery;
		private QueryResults mQueryResults;
		private int mWidth, mHeight;
		
		public ImageGalleryAdapter(QueryResults queryResults) {
			this(queryResults, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, null);
		}
		
		public ImageGalleryAdapter(QueryResults queryResults, int width, int height, ImageGalleryView gallery) {
			mGallery = gallery;
			// A zero size becomes WRAP_CONTENT, while the FILL_PARENT default from the
			// one-argument constructor is kept as given.
			mWidth = (width == 0) ? ViewGroup.LayoutParams.WRAP_CONTENT : width;
			mHeight = (height == 0) ? ViewGroup.LayoutParams.WRAP_CONTENT : height;
			mQueryResults = queryResults;
			
			// mImgList belongs to the outer controller, so a later adapter reuses the recycler an
			// earlier one created; only image galleries get one, and without it new images are
			// neither tracked nor recycled.
			if (mImgList == null && isImageGallery()) {
				mImgList = new ESImageListRecycler();
			}
		}
		
		/**
		 * Only replaces the results reference; nothing here tells the view that the data changed.
		 */
		public void refresh(QueryResults queryResults) {
			mQueryResults = queryResults;
		}
		
		@Override
		protected AppViewControllerActivity getActivityContext() {
			return AbstractGalleryController.this.getContext();
		}
		
 		@Override
 		protected boolean setImage(ESImageView image, String imgPath, String crop, String gravity) {			
 			// The cache lookup runs only for a non-null image, and true is returned in every case,
 			// whether or not the cache served the image.
 			if (image != null && !super.setImage(image, imgPath, crop, gravity)) {
 				// If the image cannot be loaded from cache, load it scaled
 				image.setImagePath(imgPath, "scale", null, false);
 			}
			
			return true;
		}
	
		public int getCount() {
			// No results yet (a feed on its way): no cells until the refresh that brings them.
			if (mQueryResults == null) {
				return 0;
			}
			int normalCount = mQueryResults.getCount();
			
			if(mGallery != null) {
				normalCount += ADDED_EXTRA;
			}
			
			return normalCount;
		}
	
		public Object getItem(int position) {
			return mQueryResults.getRowAtIndex(getRowIndex(position));
		}
		
		/**
		 * Maps padded positions to rows. Example with 10 rows: positions 0-2 become 7-9, 3-12
		 * become 0-9, and 13-15 become 0-2; with fewer than three rows the copies wrap round them
		 * more than once.
		 */
		int getRowIndex(int position) {
			int count = mQueryResults.getCount();
			// Adding count before the second modulo keeps results non-negative: with 10 rows,
			// position 0 gives (-3 % 10 + 10) % 10 = 7, not -3.
			return (mGallery != null && count > 0) ? ((position - 3) % count + count) % count : position;
		}
	
		public long getItemId(int position) {
			return position;
		}
	
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewGroup cellView;
			ESImageView img;
			int oldCursorIndex;
			
			position = getRowIndex(position);
			
			// A new FrameLayout is made on every call, even when convertView is reused; in that
			// case it is simply dropped.
			ViewGroup frameLayout = new FrameLayout(getContext());
			
			if (convertView == null) {
				img = new ESImageView(getContext(), mAllowImageRecycle);
				// The id is derived from the mapped row; the cell keeps its image as its tag, so a
				// reused cell finds it whatever row it showed before.
				img.setId(100000 + position);
				
				if (getBlock().getRoundCornerPx() > 0) {
					img.setRoundCornerPx(getBlock().getRoundCornerPx());
				}
				
				// Add to array and recycle oldest line
				if (mImgList != null) {
					mImgList.add(img);
				}
				
				frameLayout.addView(img);
				
				// Only positive sizes are applied; FILL_PARENT and WRAP_CONTENT are negative
				// constants, so they leave the image at its own size.
				if (mHeight > 0) {
					img.setCustomHeight(mHeight);
				}
				
				if (mWidth > 0) {
					img.setCustomWidth(mWidth);
				}
				
				if (getLoadingImage() != null) {
					img.setLoadingImagePath(getLoadingImage(), null, "c");
				}
				
				if (getBlock().hasCaptions()) {
					// For captions, center the image inside the caption layout.
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mWidth, mHeight);
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					frameLayout.setLayoutParams(layoutParams);
					
					RelativeLayout relative = getCaptionLayout();
					relative.addView(frameLayout);
					
					// From here the caption layout, not the frame, is the cell, so the gallery
					// layout params below go on it.
					frameLayout = relative;
				}
				
				// For galleries with ads, the ad requires a specific layout
				if (hasAds()) {
					img.setLayoutParams(new FrameLayout.LayoutParams(mWidth, mHeight));
					// Ad galleries take the third-party Gallery's LayoutParams and the others the
					// platform Gallery's, matching the widget that hosts the cell.
					frameLayout.setLayoutParams(new Gallery.LayoutParams(mWidth, mHeight));
				} else {
					frameLayout.setLayoutParams(new android.widget.Gallery.LayoutParams(mWidth, mHeight));
				}

				cellView = frameLayout;
				// The cell's tag carries its image so the reuse branch can fetch it directly; the
				// image's own tag is set to its path further down.
				cellView.setTag(img);
			} else {
				cellView = (ViewGroup)convertView;
				img = (ESImageView)cellView.getTag();
				
				if (getBlock().hasCaptions()) {
					// The reused cell's own caption is the one to update.
					mCaptionView = (TextView)cellView.findViewById(mCaptionView.getId());
				}
				
				if (getLoadingImage() != null) {
					// if this is being reused, initialize loading level
					img.setLevel(0);
				}
			}
			
			// Hooks such as getBlockImage read the current row of the shared results, so the
			// cursor is moved here; it is restored only when no prefetch happens, otherwise it is
			// left on this row.
			oldCursorIndex = mQueryResults.getCursorIndex();
			mQueryResults.setCursorIndex(position);
			
			// Allow for blocks to apply logic to the image
			getBlock().handleEvent(getContext(), "imageChange", img);
			
			if (getBlock().hasCaptions()) {
				// If the block is being reused, ensure that the caption view is reinitialized
				// if cases where events change the visibility
				setCaption();
			}
			
			String imgPath = getBlockImage();
			
			img.setTag(imgPath);
			
			if (disableAutoScale()) {
				img.disableAutoScale();
			}
			
			setImage(img, imgPath, getImageCrop(), getImageGravity());

			if (getNextPrevImages()) {
				// Load next image too, so it's faster
				if (position < mQueryResults.getCount() - 1) {
					mQueryResults.setCursorIndex(position + 1);
					imgPath = getBlockImage();
					mQueryResults.setCursorIndex(position);
					setImage(null, imgPath, getImageCrop(), getImageGravity());
				}
			} else {
				mQueryResults.setCursorIndex(oldCursorIndex);
			}
			
			// getCurrentImage returns the image of the most recently built cell, which need not be
			// the one on screen.
			mCurrentImageView = img;
			
			return cellView;
		}
		
	}

	/**
	 * Holds at most three image views: adding a fourth removes and recycles the oldest, so the
	 * order of adds decides which image is freed.
	 */
	protected class ESImageListRecycler extends ArrayList<ESImageView> {
		private static final long serialVersionUID = 1L;
		private static final int DEFAULT_SIZE = 3;
		
		@Override
		public boolean add(ESImageView object) {
			if (size() == DEFAULT_SIZE) {
				ESImageView oldImage = remove(0);
				oldImage.recycle();
			}
			
			return super.add(object);
		}
	}
	
	protected TextView mCaptionView;
	protected ESImageListRecycler mImgList;
	protected boolean mLayerShowing;

	/**
	 * Passed to each new ESImageView; nothing here ever sets it to true.
	 */
	private boolean mAllowImageRecycle = false;
	private ESImageView mCurrentImageView;
	protected boolean mShowCaption = true;
	
	public AbstractGalleryController(Block block) {
		super(block);
	}
	
	public AbstractGalleryController(Block block, ImageGalleryView gallery) {
		super(block);
	}
	
	@Override
	public void onDestroy() {
		mCurrentImageView = null;

		// Recycles every tracked image and leaves the recycler empty, so a later add starts from
		// zero.
		if (mImgList != null) {
			while (mImgList.size() != 0) {
				ESImageView img = mImgList.remove(0);
				img.recycle();
			}
		}
	}
	
	@Override
	public Bitmap getCurrentImage() {
		return getBitmapFromLayout(mCurrentImageView);		
	}

	@Override
	public abstract AbstractGalleryBlock getBlock();
	
	protected abstract String getLoadingImage();
	protected abstract String getBlockImage();
	protected abstract String getImageCrop();
	protected abstract String getImageGravity();
	protected abstract boolean getNextPrevImages(); 
	protected abstract DataSourcePath getDataSourcePath();
	protected abstract boolean disableAutoScale();
	protected abstract AppViewControllerActivity getContext();
	protected abstract int getCaptionViewBackgroundRes();
	
	@Override
	public void didFinishAppendWithResults(QueryMgr queryMgr, QueryResults queryResults) {
		// Appends for other data sources are ignored; refresh is posted with runOnUiThread because
		// it touches views.
		if (queryMgr.equals(AppResource.getQueryMgrWithDataSourcePath(getDataSourcePath()))) {
			mContext.runOnUiThread(new Runnable() {
				public void run() {
					refresh();
				}
			});
		}
	}
	
	protected boolean hasAds() {
		return false;
	}
	
	protected boolean isImageGallery() {
		return false;
	}

	/**
	 * Inflates a fresh layout on each call and points mCaptionView at its top or bottom caption,
	 * so after each call the field refers to the newest layout's caption.
	 */
	protected RelativeLayout getCaptionLayout() {
		RelativeLayout layout = (RelativeLayout)LayoutInflater.from(getContext()).inflate(R.layout.image_gallery_adapterview, null);
		AbstractGalleryBlock block = getBlock();
		String captionPosition = block.getCaptionPosition();
		FontSpec fontSpec = block.getCaptionFontSpec();
		int id;
		
		// "Bottom" must match exactly and "inside bottom" in any case; every other value picks the
		// top caption view.
		if (captionPosition.equals(CAPTION_POSITION_BOTTOM) || captionPosition.equalsIgnoreCase("inside bottom")) {
			id = R.id.image_gallery_textview_bottom;
		} else {
			id = R.id.image_gallery_textview_top;
		}
		
		mCaptionView = (TextView)layout.findViewById(id);

		setCaptionViewLayoutParams(mCaptionView);
		
		if (fontSpec != null) {
			mCaptionView.setTextColor(fontSpec.getColor());
			mCaptionView.setTextSize(fontSpec.getPointSize());
			mCaptionView.setTypeface(fontSpec.getTypeface(), fontSpec.getStyle());
		}
		
		// This throwaway View only supplies the subclass's background drawable, which must be a
		// GradientDrawable for the cast; it then gets a gray 2-pixel stroke, alpha 128 and the
		// block's caption colour.
		View view = new View(getContext());
		view.setBackgroundResource(getCaptionViewBackgroundRes());
		
		GradientDrawable shape = (GradientDrawable)view.getBackground();
		shape.setStroke(2, Color.GRAY);
		shape.setAlpha(128);
		shape.setColor(block.getCaptionBackgroundColor());
		mCaptionView.setBackgroundDrawable(shape);
		
		return layout;
	}
	
	protected void setCaptionViewLayoutParams(TextView captionView) { }
	
	protected void setCaption() {
		// A null caption hides the view but keeps its old text; with mShowCaption false the view
		// is hidden whatever the text.
		if (mCaptionView != null) {
			String captionText = getBlock().getCaption();
			int visibility = View.INVISIBLE;
			
			if (captionText != null) {
				visibility = View.VISIBLE;
				// Turns each literal backslash followed by n into a real newline; the pattern
				// \\\\n matches one backslash and an n.
				captionText = captionText.replaceAll("\\\\n", "\n");
				mCaptionView.setText(captionText);
				mCaptionView.bringToFront();
			}
			
			if (mShowCaption) {
				mCaptionView.setVisibility(visibility);
			} else {
				mCaptionView.setVisibility(View.INVISIBLE);
			}
		}
	}
}
