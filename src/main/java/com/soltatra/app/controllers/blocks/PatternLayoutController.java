/*
 * Renders a pattern layout block as a ListView whose rows each lay out one copy of the block's
 * settings, with each setting placing a child block's view at a fixed size and offset and binding
 * it to one data source result. PatternListAdapter builds the rows and moves the shared
 * QueryResults cursor to each child's result index before creating or refreshing that child, so
 * the child reads data while the cursor points at its item. refreshView loads the current results
 * and notifies the adapter. More results are requested when the list is scrolled to its end or the
 * footer is tapped, and the append callbacks then update the list and footer on the UI thread.
 * getViewLayout must run before refreshView, because the refresh reaches the adapter through
 * mLayout.
 */
package com.soltatra.app.controllers.blocks;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltatra.app.AppResource;
import com.soltatra.app.AppViewControllerActivity;
import com.soltatra.app.R;
import com.soltatra.app.datasource.QueryMgr;
import com.soltatra.app.datasource.QueryResults;
import com.soltatra.app.models.blocks.Block;
import com.soltatra.app.models.blocks.PatternLayoutBlock;
import com.soltatra.app.models.other.FontSpec;
import com.soltatra.app.models.other.settings.PatternLayoutSetting;
import com.soltatra.app.models.other.settings.Setting;
import com.soltatra.app.util.AppImage;
import com.soltatra.app.util.Util;
import com.soltatra.app.views.AnimatedImageView;

public class PatternLayoutController extends BlockViewController {
    @SuppressWarnings("unused")
    protected static final String TAG = PatternLayoutController.class.getSimpleName();

    protected QueryMgr mQueryMgr;
    protected ListView mLayout;
    /**
     * Results shown by the adapter; it stays null until a non-empty result set arrives, and while
     * it is null the list shows one row with every child visible.
     */
    protected QueryResults mResults;
    /**
     * Footer row holding the loading image and message; it is created only when the block names a
     * data source, so code outside the footer's own listeners checks it for null.
     */
    protected RelativeLayout mPaginationItemActivityIndicatorView;
    /**
     * True while reaching the end of the list by scrolling should request more results; it is set
     * once a data source is present and cleared after a failed append, which leaves only a tap on
     * the footer to retry.
     */
    protected boolean mDisplayPaginationLoading = false;
    /**
     * Number of results one row shows, one per setting of the block; it is read once when the
     * controller is built and is the stride that maps a row position to result indexes.
     */
    protected int mItemsPerPattern = getBlock().getSettings().size();

    public PatternLayoutController(Block block) {
        super(block);
    }

    @Override
    public PatternLayoutBlock getBlock() {
        return (PatternLayoutBlock) block;
    }

    @Override
    public View getViewLayout(AppViewControllerActivity context) {
        mLayout = new ListView(context);
        mLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        mLayout.setDividerHeight(0);

        // An optional header block is resolved by ID and its view added above the rows; a missing
        // ID, block or controller leaves the list without a header.
        String topBlockId = getBlock().getFirstBlockID();
        if (topBlockId != null) {
            Block block = AppResource.getInstance().getBlockWithID(topBlockId);
            if (block != null) {
                BlockViewController controller = getControllerWithBlock(block);
                if (controller != null) {
                    View topView = controller.getView(mContext);
                    mLayout.addHeaderView(topView);
                }
            }
        }

        // The pagination footer, scroll handling and empty view are set up only when the block
        // names a data source; without one the list shows only the pattern rows.
        if (!TextUtils.isEmpty(getBlock().getDataSourceString())) {
            mPaginationItemActivityIndicatorView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.pagination_loading, null);
            mLayout.addFooterView(mPaginationItemActivityIndicatorView);
            String moreLoader = getBlock().getMoreItemImage();
            if (moreLoader != null) {
                AnimatedImageView img = (AnimatedImageView) mPaginationItemActivityIndicatorView.findViewById(R.id.splash_loading_img);
                AppImage.setCropGravity(img, moreLoader, getBlock().getMoreItemImageCrop(), getBlock().getMoreItemImageGravity());
            }

            FontSpec fontSpec = getBlock().getEmptyResultFontSpec();
            TextView text = (TextView) mPaginationItemActivityIndicatorView.findViewById(R.id.splash_loading_msg);
            if (fontSpec != null) {
                text.setTextSize(fontSpec.getPointSize());
                text.setTypeface(fontSpec.getTypeface(), fontSpec.getStyle());
                // A font color of 0 counts as unset and falls back to white; the empty view below
                // uses the same rule.
                text.setTextColor(fontSpec.getColor() == 0 ? Color.WHITE : fontSpec.getColor());
            }

            mDisplayPaginationLoading = true;

            mPaginationItemActivityIndicatorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the footer continues loading when more results remain and hides the
                    // footer when none do; this still works after a failure has turned off
                    // scroll-driven loading.
                    if (mQueryMgr != null && mQueryMgr.hasMoreResults()) {
                        mPaginationItemActivityIndicatorView.setVisibility(View.VISIBLE);
                        setPaginationLoading();
                        mQueryMgr.fetchMoreResults();
                    } else {
                        mPaginationItemActivityIndicatorView.setVisibility(View.GONE);
                    }
                }
            });

            mLayout.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // The last adapter position is the footer, so a last visible position equal to
                    // count minus one means the user reached the very end; for example, 3 rows
                    // plus a header and footer give a count of 5, and loading fires once position
                    // 4 is visible.
                    if (mDisplayPaginationLoading && (view.getCount() - 1) == view.getLastVisiblePosition()) {
                        if (mQueryMgr.hasMoreResults()) {
                            setPaginationLoading();
                            mQueryMgr.fetchMoreResults();
                        } else {
                            mPaginationItemActivityIndicatorView.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });

            // Add a TextView as the list's empty view
            TextView tv = new TextView(context);
            this.setLayoutBackground(context, tv, block);
            tv.setText(Util.blankIfNull(getBlock().getEmptyResultText()));
            if (fontSpec != null) {
                tv.setTextSize(fontSpec.getPointSize());
                tv.setTypeface(fontSpec.getTypeface(), fontSpec.getStyle());
                tv.setTextColor(fontSpec.getColor() != 0 ? fontSpec.getColor() : Color.WHITE);
            } else {
                tv.setTextAppearance(context, R.style.Theme_ListBlockDefault);
            }

            mLayout.setEmptyView(tv);
        }
        
        // The header and footer are added before this call, so the ListView wraps this adapter in
        // a HeaderViewListAdapter whenever either exists, which refreshListDataset has to unwrap.
        mLayout.setAdapter(new PatternListAdapter());

        this.setListViewHintColor(mLayout);
        this.setLayoutBackground(context, mLayout, block);
        return mLayout;
    }

    /**
     * Picks the cache color hint used while scrolling: the row background color when one is set,
     * otherwise the fill color when the block has neither a background image nor a fill with
     * alpha, and otherwise 0, the transparent hint.
     */
    protected void setListViewHintColor(ListView listView) {
        if (((this.block.getBackgroundImage() == null) && (!this.block.hasAlphaFillColor()))
                || (this.block.getRowBackgroundColor() != 0)) {
            if (this.block.getRowBackgroundColor() != 0) {
                listView.setCacheColorHint(this.block.getRowBackgroundColor());
            } else {
                listView.setCacheColorHint(this.block.getFillColor());
            }
        } else {
            listView.setCacheColorHint(0);
        }
    }

    @Override
    public void refreshView() {
        // The query manager is looked up again on each refresh; an empty or missing result set
        // keeps the previously shown results instead of clearing the list.
        mQueryMgr = AppResource.getQueryMgrWithDataSourcePath(getBlock().getDataSource());
        if (mQueryMgr != null) {
            QueryResults results = mQueryMgr.getCurrentQueryResults();
            if (results != null && results.getCount() > 0) {
                mResults = results;
            }
        }

        refreshListDataset();
    }

    /**
     * With a header or footer the ListView holds a HeaderViewListAdapter wrapper, so the change
     * notice must go to the wrapped PatternListAdapter for the rows to be rebuilt.
     */
    protected void refreshListDataset() {
        BaseAdapter baseAdapter;
        ListAdapter adapter = mLayout.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            baseAdapter = (BaseAdapter) ((HeaderViewListAdapter) mLayout.getAdapter()).getWrappedAdapter();
        } else {
            baseAdapter = (BaseAdapter) mLayout.getAdapter();
        }
        baseAdapter.notifyDataSetChanged();
    }

    /**
     * Rows are pattern instances, not single results; they are not selectable and carry no item
     * objects or IDs, so a row depends only on its position times mItemsPerPattern.
     */
    protected class PatternListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int count = 1;
            if (mResults != null && mItemsPerPattern > 0) {
                int resultCount = mResults.getCount();
                // Ceiling of results divided by items per pattern; for example, 7 results with 3
                // settings give 2 full rows plus 1 partial row, so 3 rows, and with no results or
                // no settings the count stays 1.
                count = (resultCount / mItemsPerPattern) + (resultCount % mItemsPerPattern > 0 ? 1 : 0);
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Must allocate a new row layout
                RelativeLayout layout = new RelativeLayout(mContext);

                // settingIndex advances for every setting, including those whose block is missing,
                // so result indexes stay aligned with setting order.
                int settingIndex = 0;
                
                int total = 0;
                
                for (Setting setting : getBlock().getSettings()) {

                	// Result index for this child; for example, row 2 with 3 settings gives 6, 7
                	// and 8, and total ends as the row's last index.
                	int currentPos = (mItemsPerPattern * position) + settingIndex++;
                	total = currentPos;
                	
                	if (mResults != null) {
                		// The cursor is moved before the child view is built so the child's
                		// controller reads the result at its own index.
                		mResults.setCursorIndex(currentPos);
                	}
                    
                    PatternLayoutSetting pls = (PatternLayoutSetting)setting;
                    Block block = AppResource.getInstance().getBlockWithID(pls.getBlock());
                    if (block == null) {
                        continue;
                    }

                    BlockViewController controller = BlockViewController.getControllerWithBlock(block);
                    if (controller != null) {
                    	
                    	if (mResults != null) {
                    		
                    		// Each child gets its own listener holding its result index, so
                    		// eventTriggered moves the shared cursor back to that child's item
                    		// after building or refreshing other children has moved it elsewhere.
                    		BlockViewController.EventListener listener = new BlockViewController.EventListener() {
                                    
								protected int pos;
                                    
                                @Override
                                public void eventTriggered() {
                                	mResults.setCursorIndex(pos);
                                }
                                    
                                @Override
                                public String getCurrentPosition() {
                                	return String.valueOf(pos);
                                }
                                    
                                @Override
                                public void setCurrentPosition(int position) {
                                	pos = position;
									
								}
                                    
                            };
                                
                            listener.setCurrentPosition(currentPos);
                                
                            controller.setEventListener(listener);                    		
                    	}                   
                    	
                        View view = controller.getView(mContext);
                        if (view != null) {
                        	// The controller is stored in the view's tag so a recycled row can
                        	// find it, update its position and refresh it.
                        	view.setTag(controller);
                        } else {
                            // A plain view stands in when a controller returns no view, so that
                            // setting still occupies a child slot.
                            view = new View(mContext);
                        }
                        // Children are placed absolutely: each is pinned to the row's top-left
                        // corner, shifted by the setting's offsets, and sized to the setting's
                        // width and height.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(pls.getWidth(), pls.getHeight());
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        params.leftMargin = pls.getLeftOffset();
                        params.topMargin = pls.getTopOffset();
                        layout.addView(view, params);
                    }
                }
                
                if (mResults != null) {
                	
                	// Continuing the example, 7 results and row 2 give items 9 and shortage 2, so
                	// the children at indexes 3 - 2 = 1 and then 2 are hidden, leaving only the
                	// child for result 6.
                	int items = (total + 1);
                	
                	// Hide the trailing children that have no matching result
                	int shortage = items - mResults.getCount();
                	if (shortage > 0) {
                		while (shortage > 0) {
                			int tmpIndex = mItemsPerPattern - shortage;
                			View toHide = layout.getChildAt(tmpIndex);
                			toHide.setVisibility(View.GONE);	
                			shortage--;
                		}
                	}
                }
                
                convertView = layout;
            } else {
                // A recycled row keeps its children and controllers; only each child's visibility,
                // result index and content are updated for the new position.
                RelativeLayout layout = (RelativeLayout) convertView;
                int count = layout.getChildCount();
                
                int listCount = 0;
                
                if (mResults != null) {
                	listCount = mResults.getCount();
                }
                
                int visibility;
                int cursorIndex;
                
                for (int child = 0; child < count; child++) {
                    cursorIndex = (mItemsPerPattern * position) + child;
                	// A child is shown when there are no results or its index is below the result
                	// count; for example, row 2 with 7 results shows index 6 and hides 7 and 8.
                	visibility = (mResults == null) || (listCount > cursorIndex) ? View.VISIBLE : View.GONE;
                    
                	if (mResults != null) {
                		mResults.setCursorIndex(cursorIndex);
                	}   
                	
                    View view = layout.getChildAt(child);
                    if (view != null) {
                        view.setVisibility(visibility);
                        
                        if (visibility == View.VISIBLE) {
                        	
                	    	BlockViewController controller = (BlockViewController)view.getTag();
                	    	
			                if (controller != null) {
			                	
			                    BlockViewController.EventListener listener = controller.getEventListener();
			                    	
    	                    	if (listener != null) {
    	                    		listener.setCurrentPosition(cursorIndex);
    	                    	}      
    	                    	
    	                    	// The refresh runs after the cursor has moved to cursorIndex, so
    	                    	// the controller rebinds to this row's result.
    	                    	controller.refresh();
			                } 
                        }
                    }
                }
            }
            return convertView;
        }
    };

    /**
     * The appended results replace mResults, and the adapter and footer are updated inside
     * runOnUiThread because both change views.
     */
    @Override
    public void didFinishAppendWithResults(QueryMgr queryMgr, final QueryResults queryResults) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mResults = queryResults;
                refreshListDataset();

                // The footer stays visible only while the query manager reports more results.
                if (mPaginationItemActivityIndicatorView != null) {
                    if (queryMgr.hasMoreResults()) {
                        mPaginationItemActivityIndicatorView.setVisibility(View.VISIBLE);
                    } else {
                        mPaginationItemActivityIndicatorView.setVisibility(View.GONE);
                    }
                }
            }
        });
        
    }

    @Override
    public void didFailAppendWithError(QueryMgr queryMgr, String error) {
        if (mPaginationItemActivityIndicatorView != null) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setPostPaginationRetrieval();
                }
            });
        }
    }

    /**
     * After a failed append, scroll-driven loading stops and the footer becomes a tap prompt with
     * its image hidden.
     */
    private void setPostPaginationRetrieval() {
        if (mPaginationItemActivityIndicatorView != null) {
            mDisplayPaginationLoading = false;
            ((ImageView) mPaginationItemActivityIndicatorView.findViewById(R.id.splash_loading_img)).setVisibility(View.GONE);
            ((TextView) mPaginationItemActivityIndicatorView.findViewById(R.id.splash_loading_msg)).setText(R.string.paginationTapMsg);
        }
    }

    /**
     * Shows the footer with its image and loading message and starts the image if it is a frame
     * animation; its callers exist only when the footer was created, so it reads the footer
     * without a null check.
     */
    private void setPaginationLoading() {
        mPaginationItemActivityIndicatorView.setVisibility(View.VISIBLE);
        ImageView img = (ImageView) mPaginationItemActivityIndicatorView.findViewById(R.id.splash_loading_img);
        img.setVisibility(View.VISIBLE);
        Drawable drawable = img.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable frameAnimation = (AnimationDrawable) drawable;
            frameAnimation.start();
        }
        ((TextView) mPaginationItemActivityIndicatorView.findViewById(R.id.splash_loading_msg)).setText(R.string.paginationLoading);
    }
}
