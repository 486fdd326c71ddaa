package com.soltatra.app.controllers.blocks;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.soltatra.app.AppResource;
import com.soltatra.app.AppViewControllerActivity;
import com.soltatra.app.R;
import com.soltatra.app.datasource.QueryMgr;
import com.soltatra.app.datasource.QueryResults;
import com.soltatra.app.models.blocks.Block;
import com.soltatra.app.models.blocks.CarouselBlock;
import com.soltatra.app.models.other.DataSourcePath;
import com.soltatra.app.views.ImageGalleryView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Gallery-based carousel block. With looping on, the adapter adds three padding items before the
 * real ones, and selection is pushed back into the real range. With auto-scroll on, a Timer flings
 * the gallery back and forth.
 */
public class CarouselController extends AbstractGalleryController {
	/**
	 * The block ID is added to this base to form the gallery's view ID, so each carousel gets its
	 * own ID. The selection listener looks it up by the same sum.
	 */
	private static final int GALLERY_ID = 70937091;

	private static float DEFAULT_SCROLL_IMAGE_WIDTH = AppResource.getInstance().getScaledDimension(178);
	private static float DEFAULT_SCROLL_FLING_WIDTH = 0.765f;

	protected String mLoadingImage;
	
	private int mWidth = 0;
	private AppViewControllerActivity mContext;
	private ImageGalleryView mGallery;
	private QueryResults mQueryResults;
	private boolean mAlignLeftSet;
	
	private float mAutoScrollWidth;
	private TimerTask mTimerTask;
	private Timer mAutoScrollTimer;
	private int mLastIndex;
	
	public CarouselController(Block block) {
		super(block);
	}
	
	public Class getBlockClass() {
		return CarouselBlock.class;
	}

	public CarouselBlock getBlock() {
		return (CarouselBlock) block;
	}
	
	public View getViewLayout(AppViewControllerActivity context) {
		mContext = context;
		mContext.addCallbackController(this);
		mLoadingImage = getBlock().getLoadingImage();

		ViewGroup layout = new LinearLayout(context);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		setLayoutBackground(context, layout, this.block);
		CarouselBlock block = getBlock();
		layout.setPadding(block.getLeftMargin(), block.getTopMargin(), block.getRightMargin(), block.getBottomMargin());

		// A height of 0 means unset and falls back to the block default. An unset image width
		// falls back to that height, so the images are square.
		int height = (block.getHeight() == 0) ? block.getDefaultHeight() : block.getHeight();
		mWidth = (block.getImageWidth() == 0) ? height : block.getImageWidth();

		ImageGalleryView gallery = mGallery = new ImageGalleryView(context);
		gallery.setId(GALLERY_ID + Integer.parseInt(block.getBlockID()));
		gallery.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height));
		gallery.setFlingAllow(true);
		gallery.setSpacing(block.getImageSpacing());

		gallery.setOnItemClickListener(onItemClickListener);

		if (block.isLooping()) {
			gallery.setOnItemSelectedListener(onItemSelectListener);
		}

		if (block.getAutoScroll()) {
			// The fling scales with image width plus horizontal margins. Example: if that sum
			// equals DEFAULT_SCROLL_IMAGE_WIDTH, flingWidth is 0.765 and the velocity is -1.765
			// times the screen width.
			float flingWidth = (mWidth + block.getLeftMargin() + block.getRightMargin()) / 
							   DEFAULT_SCROLL_IMAGE_WIDTH * DEFAULT_SCROLL_FLING_WIDTH;
			
			// The sign sets the fling direction. startAutoScroll flips it at either end of the
			// list.
			mAutoScrollWidth = -(1 + flingWidth) * AppResource.getInstance().getWidth();
			context.addCallbackController(this);
		}

		layout.addView(gallery);
		return layout;
	}

	/**
	 * The timer starts only once an adapter exists, which means refreshView has already run at
	 * least once.
	 */
	public void onResume() {
		if (getBlock().getAutoScroll()) {
			ImageGalleryView gallery = getGalleryView();
			if (gallery != null) {
				gallery.setIsAutoScrollEnabled(true);
					
				if (gallery.getAdapter() != null) {
					setAutoScrollTimer(1000);
				}
			}
		}
	}

	protected void setCaptionViewLayoutParams(TextView captionView) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)captionView.getLayoutParams();
		lp.setMargins(3,5,3,5);
		int lines = getBlock().getCaptionLines();
		if(lines == 1) {
			captionView.setSingleLine();
			captionView.setEllipsize(TextUtils.TruncateAt.MARQUEE);			
		}
		else {
			captionView.setLines(lines);
		}
	}

	protected int getCaptionViewBackgroundRes() {
		return R.drawable.rounded_corner_rectangle_carousel;
	}

	/**
	 * One Timer is reused until the screen is destroyed. Any pending task is cancelled first, so at
	 * most one auto-scroll step is ever queued. The task posts the step to the UI thread.
	 */
	private void setAutoScrollTimer(int millisec) {
		if (mAutoScrollTimer == null) {
			mAutoScrollTimer = new Timer();
		}

		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// The gallery is a view, so it is flung on the UI thread.
				mContext.runOnUiThread(new Runnable() {
					public void run() {
						startAutoScroll();
					}
				});
			}
		};

		mAutoScrollTimer.schedule(mTimerTask, millisec);
	}

	private ImageGalleryView getGalleryView() {
		return mGallery;
	}

	/**
	 * Disabling the gallery also stops a task that is already running. The Timer itself is kept so
	 * onResume can reuse it.
	 */
	public void onPause() {
		ImageGalleryView gallery = getGalleryView();
		if (gallery != null) {
			gallery.setIsAutoScrollEnabled(false);
		}

		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
	}

	/** The Timer's thread ends with the screen. */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mAutoScrollTimer != null) {
			mAutoScrollTimer.cancel();
			mAutoScrollTimer = null;
		}
	}

	/**
	 * Reverses direction at the first or last position (mLastIndex), then reschedules itself every
	 * 3200 ms while auto-scroll stays enabled.
	 */
	protected void startAutoScroll() {
		ImageGalleryView gallery = getGalleryView();
		if (gallery != null && gallery.isAutoScrollEnabled()) {
			int currentPosition = gallery.getSelectedItemPosition();
			if (currentPosition == mLastIndex || currentPosition == 0) {
				mAutoScrollWidth *= -1;
			}
			if (gallery.isAutoScrollEnabled()) {
				gallery.onFling(null, null, mAutoScrollWidth, 0);
				setAutoScrollTimer(3200);
			}
		}
	}
	
	public void refreshView() {
		QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(getDataSourcePath());
		// A feed on its way has no results yet; the carousel refreshes when they come.
		if (queryMgr != null && queryMgr.getCurrentQueryResults() != null) {
			mQueryResults = queryMgr.getCurrentQueryResults();
			// Index of the last real item. It is -1 when there are no results.
			mLastIndex = mQueryResults.getCount() - 1;

			ImageGalleryView gallery = getGalleryView();
			if (gallery != null) {
				// Alignment is applied at most once per controller. mAlignLeftSet guards against
				// repeating it on later refreshes.
				if (!mAlignLeftSet && ((CarouselBlock)block).getAlignment() == Gravity.LEFT) {
					mAlignLeftSet = true;
					gallery.alignGalleryToLeft(mWidth, getBlock().getImageSpacing());
				}

				SpinnerAdapter adapter = gallery.getAdapter();
				if (adapter == null) {
					// The adapter is built on the first refresh and then reused. The gallery is
					// passed only when looping, so only then does the adapter pad items.
					adapter = new ImageGalleryAdapter(mQueryResults, mWidth, ViewGroup.LayoutParams.FILL_PARENT, (((CarouselBlock)block).isLooping())? gallery : null);
					gallery.setAdapter(adapter);
				}
				else {
					((ImageGalleryAdapter)adapter).refresh(mQueryResults);
					((ImageGalleryAdapter)adapter).notifyDataSetChanged();
				}

				if (getBlock().getAutoScroll()) {
					gallery.setIsAutoScrollEnabled(true);
					setAutoScrollTimer(1000);
				}
			}
		}
	}
	
	/**
	 * The click is handled 100 ms later. With looping, gallery positions are mapped back to result
	 * indexes around the three padding items. Example with 10 results: position 1 maps to 8, 14
	 * maps to 1, and 5 maps to 2; with 2 results, position 0 maps to 1.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View v, final int position, long id) {
			v.postDelayed(new Runnable() {			
				public void run() {
					// With looping, the adapter maps its padding items to the rows they copy.
					int pos = ((ImageGalleryAdapter) parent.getAdapter()).getRowIndex(position);

					mQueryResults.setCursorIndex(pos);
					block.handleEvent(mContext, "tap", v);
				}
			}, 100);
		}
	};

	private AdapterView.OnItemSelectedListener onItemSelectListener = new AdapterView.OnItemSelectedListener() {
		// Computed once, when the listener field is initialised.
		int galleryId = GALLERY_ID + Integer.parseInt(block.getBlockID());

		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Real items sit at positions 3 to count+2. Selecting a leading padding item jumps to
			// the last real item without animation.
			if (position < 3) {
				((Gallery)mContext.findViewById(galleryId)).setSelection(mQueryResults.getCount() + 2, false);
			}
			// Past the trailing padding, selection wraps to position 4, the second real item.
			if(position > mQueryResults.getCount() + 3) {
				((Gallery)mContext.findViewById(galleryId)).setSelection(4, false);
			}
		}

		// Falls back to position 3, the first real item.
		public void onNothingSelected(AdapterView<?> parent) {
			((Gallery)mContext.findViewById(galleryId)).setSelection(3, false);
		}
	};

	@Override
	protected String getBlockImage() {
		return getBlock().getImageSource();
	}

	@Override
	protected AppViewControllerActivity getContext() {
		return mContext;
	}

	@Override
	protected String getLoadingImage() {
		return mLoadingImage;
	}

	@Override
	protected boolean getNextPrevImages() {
		return false;
	}

	@Override
	protected DataSourcePath getDataSourcePath() {
		return getBlock().getDataSource();
	}

	@Override
	protected boolean disableAutoScale() {
		 return false;
	}

	@Override
	protected String getImageCrop() {
		return "scale";
	}

	@Override
	protected String getImageGravity() {
		return null;
	}
}
