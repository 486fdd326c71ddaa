/*
 * Shows an image gallery block as a swipeable pager on a ViewFlipper with exactly two child views
 * that take turns. getViewLayout(context) must run first, because it opens the image cache, loads
 * the slide animations and builds both children. refreshView then fetches the feed's current query
 * results and fills the visible child. A horizontal fling moves the query cursor by one, fills the
 * hidden child with the caption and image, and animates it in. onDestroy closes the cache receiver
 * opened during layout.
 */
package com.soltatra.app.controllers.blocks;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.soltatra.app.AppResource;
import com.soltatra.app.AppViewControllerActivity;
import com.soltatra.app.R;
import com.soltatra.app.datasource.QueryMgr;
import com.soltatra.app.datasource.QueryResults;
import com.soltatra.app.models.blocks.AbstractGalleryBlock;
import com.soltatra.app.models.blocks.Block;
import com.soltatra.app.models.blocks.ImageGalleryBlock;
import com.soltatra.app.models.other.FontSpec;
import com.soltatra.app.util.ImageCache;
import com.soltatra.app.views.ESImageView;
import com.commonsware.cwac.bus.AbstractBus;
import com.commonsware.cwac.thumbnail.ThumbnailMessage;

public class ImageGalleryController2  extends BlockViewController {
	private AppViewControllerActivity mContext;
	/**
	 * Both image views get this same id; lookups always run inside one flipper child, so each
	 * finds that child's own image view.
	 */
	private static final int IMAGE_VIEW_ID = 23809;
	private QueryResults mQueryResults;
	private AbstractBus.Receiver<ThumbnailMessage> mOnCache;
	/**
	 * Stays View.NO_ID unless the block has captions, in which case getCaptionLayout sets it to
	 * the top or bottom caption view id.
	 */
	private int mCaptionViewId = View.NO_ID;
	private String mBusKey;
	private boolean mShowCaption;
	private ViewFlipper flipper;
	private Animation slideLeftIn;
    private Animation slideLeftOut;
    private Animation slideRightIn;
    private Animation slideRightOut;
    private GestureDetector mGestureDetector;

	
	/**
	 * Every touch on the flipper goes to the gesture detector, whose result tells Android whether
	 * the event was consumed.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	        return mGestureDetector.onTouchEvent(event);
	    }
	};
	
	@Deprecated
	public ImageGalleryController2(Block block) {
		super(block);
	}
	@Override
	public Class getBlockClass() {
		return ImageGalleryBlock.class;
	};
	@Override
	public ImageGalleryBlock getBlock() {
		return (ImageGalleryBlock) this.block;
	}

	// Swipe detection that flips between the gallery images
	private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        /**
         * A fling must meet these thresholds, in pixels and pixels per second, to count as a page
         * swipe.
         */
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e){
        	return super.onSingleTapConfirmed(e);
        }
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Vertical drift must stay under SWIPE_MAX_OFF_PATH. Example: a fling from x=400 to
            // x=200 at 500 px/s moves left by 200, which is over 120, and goes forward; from x=200
            // to x=400 goes backward. At the first or last item, or on any exception, false is
            // returned and the fling is not consumed.
            try {
            	if (Math.abs(e1.getY() - e2.getY()) < SWIPE_MAX_OFF_PATH) {
	            	if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	                	//Forward
	                	int newIndex = mQueryResults.getCursorIndex() + 1;
	                	if(newIndex < mQueryResults.getCount()) {
	                		this.setFlipperImage(newIndex);
	                		ImageGalleryController2.this.flipper.setInAnimation(slideRightIn);
	                		ImageGalleryController2.this.flipper.setOutAnimation(slideLeftOut);
	                		ImageGalleryController2.this.flipper.showNext();
	                		return true;
	                	}
	                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	                	//Backward
	                	int newIndex = mQueryResults.getCursorIndex() - 1;
	                	if(newIndex > -1) {
	                		this.setFlipperImage(newIndex);
	                		ImageGalleryController2.this.flipper.setInAnimation(slideLeftIn);
	                		ImageGalleryController2.this.flipper.setOutAnimation(slideRightOut);
	                		ImageGalleryController2.this.flipper.showPrevious();
	                		return true;
	                	}
	                }
	
            	}
            } catch (Exception e) {
                // nothing
            }
            return false;
        }
        
        private void setFlipperImage(int newIndex) {
        	View viewInFlipper;
    		// Only children 0 and 1 exist, so the off-screen one is whichever is not displayed; it
    		// is filled before the flip so its content is in place as it slides in.
    		if(ImageGalleryController2.this.flipper.getDisplayedChild() == 0) {
    			viewInFlipper = ImageGalleryController2.this.flipper.getChildAt(1);
    		} else {
    			viewInFlipper = ImageGalleryController2.this.flipper.getChildAt(0);
    		}
    		// The cursor moves before the caption and image calls run, so both run with the new
    		// position current.
    		ImageGalleryController2.this.mQueryResults.setCursorIndex(newIndex);

    		ImageGalleryController2.this.setCaption(viewInFlipper.findViewById(mCaptionViewId));
    		ImageGalleryController2.this.setImage((ESImageView)viewInFlipper.findViewById(IMAGE_VIEW_ID));
        }
        
    }
	
	@Override
	public void onDestroy() {
		// Releases the receiver opened in getViewLayout(context).
		ImageCache.closeCache(mOnCache);
	}

	@Override
	protected View getViewLayout(AppViewControllerActivity context) {
		mContext = context;
		// Registers this controller for callbacks and opens a cache receiver keyed to it; setImage
		// later uses mBusKey for cache lookups.
		mContext.addCallbackController(this);
		mBusKey = ImageCache.getBusKey(this);
		mOnCache = ImageCache.openCache(mBusKey, context);

		mGestureDetector = new GestureDetector(new MyGestureDetector());
		// Forward swipes bring the next view in from the right and push the current one out left;
		// backward swipes use the mirror pair.
		slideRightIn = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
	    slideLeftOut = AnimationUtils.loadAnimation(context, R.anim.slide_out_left);
	    slideLeftIn = AnimationUtils.loadAnimation(context, R.anim.slide_in_left);
	    slideRightOut = AnimationUtils.loadAnimation(context, R.anim.slide_out_right);
	    
	    flipper = new ViewFlipper(context);
	    flipper.setOnTouchListener(onTouchListener);
	    flipper.setLongClickable(true);
	    
	    //Create two views that we will alternate back and forth
		ESImageView imgView = new ESImageView(context, true);
		imgView.setId(IMAGE_VIEW_ID);
		
		View view = getViewLayout(imgView);
		flipper.addView(view);

		
		ESImageView imgView2 = new ESImageView(context, true);
		imgView2.setId(IMAGE_VIEW_ID);
		
		View view2 = getViewLayout(imgView2);
		flipper.addView(view2);
		
		return flipper;

	}

	@Override
	public void refreshView() {
		QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(getBlock().getFeed());
		mQueryResults = queryMgr.getCurrentQueryResults();
		
		// Only the displayed child is filled here; the hidden one is filled on each swipe. flipper
		// comes from getViewLayout(context), so that must have run first.
		View viewInFlipper = flipper.getCurrentView();
		
		this.setCaption(viewInFlipper.findViewById(mCaptionViewId));
		this.setImage((ESImageView)viewInFlipper.findViewById(IMAGE_VIEW_ID));
	
	}
	
	/**
	 * Wraps the image view in a FrameLayout and, when the block has captions, nests that frame
	 * centred and full-size inside a freshly inflated caption layout, so each flipper child gets
	 * its own caption view.
	 */
	private ViewGroup getViewLayout(ESImageView imgView) {
		ImageGalleryBlock block = getBlock();
		ViewGroup layout = new FrameLayout(mContext);
		layout.addView(imgView);

		imgView.setLoadingImagePath("default_loading_image", null, "c");
	
		if(block.hasCaptions()) {
			mShowCaption = true;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			layout.setLayoutParams(params);
			
			RelativeLayout captionLayout = getCaptionLayout();
			captionLayout.addView(layout);
			layout = captionLayout;
		}
		
		return layout;
	}

	/**
	 * Tags the view with the path, then tries the image cache under mBusKey; if the cache cannot
	 * supply the image, it is loaded from the path in "scale" mode. The result is true either way.
	 */
	protected boolean setImage(ESImageView imgView) {
		imgView.setLevel(0);
		String imagePath = getBlock().getImage();
		imgView.setTag(imagePath);
		// Try the image cache first, otherwise load the image from its path
		if(ImageCache.setImage(mBusKey, imgView, imagePath)) {
			return true;
		} else {
			imgView.setImagePath(imagePath, "scale", null, false);
		}
		return true;
	}
	
	protected RelativeLayout getCaptionLayout() { 
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.image_gallery_adapterview, null);
		
		AbstractGalleryBlock block = getBlock();
		String position = block.getCaptionPosition();
		FontSpec fontSpec = block.getCaptionFontSpec();
		
		// Defaults to the top caption view; only the exact string "Bottom" selects the bottom one.
		mCaptionViewId = R.id.image_gallery_textview_top;
		if (position.equals("Bottom")) {
			mCaptionViewId = R.id.image_gallery_textview_bottom; 
		} 
		
		TextView textView = (TextView) layout.findViewById(mCaptionViewId);
		if (fontSpec != null) {
			textView.setTextColor(fontSpec.getColor());
			textView.setTextSize(fontSpec.getPointSize());
			textView.setTypeface(fontSpec.getTypeface(), fontSpec.getStyle());
		}
		
		// Caption background is a rounded rectangle with a 2-pixel gray stroke and alpha 128 of
		// 255 (half transparent), filled with the block's caption color.
		GradientDrawable shape = (GradientDrawable)mContext.getResources().getDrawable(R.drawable.rounded_corner_rectangle);
		shape.setStroke(2, Color.GRAY);
		shape.setAlpha(128);
		shape.setColor(block.getCaptionBackgroundColor());
		textView.setBackgroundDrawable(shape);

		return layout;
	}

	/**
	 * A null view, as when mCaptionViewId is still View.NO_ID, is ignored.
	 */
	protected void setCaption(View viewCaption) { 
		if (viewCaption != null) {
			String caption = getBlock().getCaption();
			// The caption is shown only when it is non-null and the block has captions; otherwise
			// it is made invisible rather than gone, so it keeps its space.
			int visibility = View.INVISIBLE;

			if (caption != null) {
				visibility = View.VISIBLE;
				// remove escape chars around \n
				caption = caption.replaceAll("\\\\n", "\n");
				TextView textView = (TextView) viewCaption;
				textView.setText(caption);
				viewCaption.bringToFront();
			} 
			if (getBlock().hasCaptions()) {
				viewCaption.setVisibility(visibility);
			} else {
				viewCaption.setVisibility(View.INVISIBLE);
			}
			
			
		}
	}


}
