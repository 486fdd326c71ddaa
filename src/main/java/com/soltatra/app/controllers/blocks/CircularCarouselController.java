/*
 * Shows the rows of the block's data source on a circular carousel, with an optional caption that
 * follows the selected item. getViewLayout inflates the layout, styles the caption and wires the
 * tap and selection listeners. refreshView then walks every row, collects its image and caption,
 * and passes the images to the carousel. The caption list is filled in row order, so a selected
 * position picks the caption of the same row. refreshView uses the carousel found by
 * getViewLayout, so that method must run first.
 */
package com.soltatra.app.controllers.blocks;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.soltatra.app.AppResource;
import com.soltatra.app.AppViewControllerActivity;
import com.soltatra.app.R;
import com.soltatra.app.datasource.QueryMgr;
import com.soltatra.app.datasource.QueryResults;
import com.soltatra.app.models.blocks.Block;
import com.soltatra.app.models.blocks.CircularCarouselBlock;
import com.soltatra.app.models.other.FontSpec;
import com.soltatra.app.other.circularcarousel.Carousel;
import com.soltatra.app.other.circularcarousel.CarouselAdapter;

import java.util.ArrayList;
import java.util.List;

public class CircularCarouselController extends BlockViewController {
	private Carousel mCarousel;
	private View mLayout;
	private QueryResults mQueryResults;
	private TextView mText;
	private List<String> mCaptions;
	
	public CircularCarouselController(Block block) {
		super(block);
	}

	public CircularCarouselBlock getBlock() {
		return (CircularCarouselBlock) super.getBlock();
	}
	
	public View getViewLayout(final AppViewControllerActivity context) {
		mLayout = LayoutInflater.from(context).inflate(R.layout.circularcarousel, null);
		setLayoutBackground(context, mLayout, block);

		if (getBlock().hasCaption()) {
			mText = (TextView)mLayout.findViewById(R.id.text);
			mText.setVisibility(View.VISIBLE);

			FontSpec fontSpec = getBlock().getCaptionFontSpec();
			if (fontSpec != null) {
				mText.setTextSize(fontSpec.getPointSize());
				mText.setTypeface(fontSpec.getTypeface(), fontSpec.getStyle());
				// A font color of 0 counts as unset and becomes white, so fully transparent black
				// cannot be chosen as a caption color.
				mText.setTextColor((fontSpec.getColor() == 0)? Color.WHITE : fontSpec.getColor());
			}
			else {
				mText.setTextAppearance(context, R.style.Theme_TitleBarTitleTextAppearance);
			}
		}

		mCarousel = (Carousel)mLayout.findViewById(R.id.carousel_circular);
		mCarousel.setCallbackDuringFling(false);
		mCarousel.setGravity(Gravity.TOP);
		mCarousel.setOnItemClickListener(new CarouselAdapter.OnItemClickListener() {
        	public void onItemClick(CarouselAdapter<?> parent, View view, int position, long id) {
        		// Until a refresh finds results there is no result set, so taps are ignored.
        		// Otherwise the cursor is moved to the tapped row before the block's tap event
        		// fires.
        		if (mQueryResults != null) {
        			mQueryResults.setCursorIndex(position);
        			block.handleEvent(mContext, "tap", view);
        		}
        	}
        });

        mCarousel.setOnItemSelectedListener(new CarouselAdapter.OnItemSelectedListener() {
        	public void onItemSelected(CarouselAdapter<?> parent, View view, int position, long id) {
				if (mText != null) {
					// mCaptions holds one caption per row in refreshView order, so the position
					// indexes the caption of the same row.
					mText.setText(mCaptions.get(position));
				}
        	}

        	public void onNothingSelected(CarouselAdapter<?> parent) {
        	}
        });

		return mLayout;
	}
	
	public void refreshView() {
        List<String> images = null;
		final CircularCarouselBlock block = getBlock();

		QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(block.getDataSource());
		if (queryMgr != null) {
			mQueryResults = queryMgr.getCurrentQueryResults();
			if (mQueryResults != null) {
				int count = mQueryResults.getCount();

				if (mText != null) {
					// The caption here is read for whatever row the cursor is on now, before the
					// loop moves it.
					mText.setText(block.getCaption());

					// The caption list exists only when there is a caption view. It is cleared so
					// that each refresh replaces the captions instead of appending to them.
					if (mCaptions == null) mCaptions = new ArrayList<String>();
					mCaptions.clear();
				}

				if(images == null) images = new ArrayList<String>();

				// The block reads its image and caption from the cursor row, so each row is
				// visited by moving the cursor. The caller's cursor position is saved and put back
				// after the loop.
				int curCursorIndex = mQueryResults.getCursorIndex();
				for(int i = 0; i < count; i++) {
					mQueryResults.setCursorIndex(i);
					images.add(block.getImage());
					
					if (mCaptions != null) {
						mCaptions.add(block.getCaption());
					}
				}
				mQueryResults.setCursorIndex(curCursorIndex);

				// With zero rows the carousel gets an empty list.
				mCarousel.updateImages(images, block.getImageHeight());
			}
		}
	}
}
