/*
 * Base for list blocks: getViewLayout creates an empty container, and each refreshView has the
 * subclass reload its results, then shows either an empty-results text or a ListView. The
 * container is a RelativeLayout when the block shows a loading indicator, or is a plain ListBlock
 * anchored to the bottom or with a more-item image, because those children are placed with
 * RelativeLayout rules; otherwise it is a FrameLayout. The list view and its adapter are built on
 * the first non-empty refresh, and later refreshes only update the adapter. getViewLayout must run
 * before refreshView, since refreshView uses the context and container it sets.
 */
package com.soltatra.app.controllers.blocks;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltatra.app.AppViewControllerActivity;
import com.soltatra.app.R;
import com.soltatra.app.models.blocks.Block;
import com.soltatra.app.models.blocks.ListBlock;
import com.soltatra.app.models.other.FontSpec;

public abstract class AbstractListController extends BlockViewController {
	protected AppViewControllerActivity mContext;
	protected TextView mEmptyTextView;
	protected ViewGroup mLayout;
	protected ListView mListView;
	
	AbstractListController(Block block) {
		super(block);
	}
	
	@Override
	public View getViewLayout(AppViewControllerActivity context) {
		mContext = context;
		context.addCallbackController(this);
		
		// getClass().equals(ListBlock.class) matches ListBlock itself but not its subclasses,
		// unlike the instanceof test used for the more-item image in refreshView.
		if (block.showsDataLoadingIndicator() || (block.getClass().equals(ListBlock.class) && (((ListBlock)block).isAnchorToBottom() || ((ListBlock)block).getMoreItemImage() != null))) {
			mLayout = new RelativeLayout(context);
		} else {
			mLayout = new FrameLayout(context);
		}
		
		mLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		setLayoutBackground(context, mLayout, block);
		
		return mLayout;
	}

	@Override
	public void refreshView() {
		refreshView(false);
	}
	
	/**
	 * With ignoreEmptyList true, the list branch runs even when there are no results.
	 */
	protected void refreshView(boolean ignoreEmptyList) {
		refreshResults();
		
		if (isEmptyList() && !ignoreEmptyList) {
			// The empty text view is created and added once; later empty refreshes only switch
			// visibility.
			if (mEmptyTextView == null) {
				mEmptyTextView = getEmptyResultsView(mContext, block, getEmptyResultFontSpec(), getEmptyResultText());
				mLayout.addView(mEmptyTextView);
			}
			
			showEmptyView(mEmptyTextView, mListView, true);
		} else {
			// If ListView has not been created, create it
			if (mListView == null) {
				mListView = getListView();
			}
			
			ListAdapter listAdapter = mListView.getAdapter();
			
			// A missing adapter marks the first list display, and the list view is added to the
			// layout only in this branch, so it is added once.
			if (listAdapter == null) {
				RelativeLayout.LayoutParams params = null;
				//create ListAdapter if not present
				if (block.getClass().equals(ListBlock.class) && ((ListBlock)block).isAnchorToBottom()) {
					params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					mListView.setLayoutParams(params);
				}
				
				mLayout.addView(mListView);
				
				if (block instanceof ListBlock && ((ListBlock)block).getMoreItemImage() != null) {
					ImageView iv = getMoreItemImageView();
					if (iv != null) {
						params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						params.addRule(RelativeLayout.CENTER_HORIZONTAL);
						mLayout.addView(iv, params);
					}
				}
				
				mListView.setAdapter(getListAdapter());
				mContext.updatePopupPosition();
			} else {
				refreshAdapter(listAdapter);
                // An existing adapter is refreshed in place, and the selection returns to the
                // first item after any header.
                mListView.setSelectionAfterHeaderView();
			}
			
			setTopBottomItemControllers();
			
			showEmptyView(mEmptyTextView, mListView, false);
		}
	}

	protected abstract void refreshResults();
	protected abstract String getEmptyResultText();
	protected abstract ListAdapter getListAdapter();
	protected abstract void refreshAdapter(ListAdapter listAdapter);
	protected abstract FontSpec getEmptyResultFontSpec();
	protected abstract boolean isEmptyList();
	
	protected void setTopBottomItemControllers() {		
	}
	
	protected ImageView getMoreItemImageView() {
		return null;
	}
	
	protected void setMoreItemImageVisibility(int visibility) {		
	}
	
	protected ListView getListView() {
		ListView listView = new ListView(mContext);
		
		setListViewHintColor(listView);
		
		return listView;
	}
	
	protected void setListViewHintColor(ListView listView) {
		// The hint is transparent when a background image or alpha fill shows through rows with no
		// colour; otherwise it is the row colour if one is set, else the fill colour.
		if ((block.getBackgroundImage() != null || block.hasAlphaFillColor()) && block.getRowBackgroundColor() == 0x00) {
			listView.setCacheColorHint(0x00000000);
		} else if (block.getRowBackgroundColor() != 0x00) {
			listView.setCacheColorHint(block.getRowBackgroundColor());	
		} else {
			listView.setCacheColorHint(block.getFillColor());
		}
	}
	
	protected TextView getEmptyResultsView(AppViewControllerActivity context, Block block, FontSpec fontSpec, String emptyText) {
		TextView textView = new TextView(context);
		
		setLayoutBackground(context, textView, block);
		
		if (emptyText != null) {
			textView.setText(emptyText);
		}
		
		if (fontSpec != null) {
			textView.setTextSize(fontSpec.getPointSize());
			textView.setTypeface(fontSpec.getTypeface(), fontSpec.getStyle());
			// A font colour of 0, transparent black, is replaced by white.
			textView.setTextColor(fontSpec.getColor() == 0 ? Color.WHITE : fontSpec.getColor());
		} else {
			textView.setTextAppearance(context, R.style.Theme_ListBlockDefault);
		}
		
		return textView;
	}
	
	@Override
	protected void showBusyView(boolean showBusy) {
		// Busy hides both views; calling with false does not show them again, and that is left to
		// the next showEmptyView call.
		if (showBusy) {
			if (mEmptyTextView != null) {
				mEmptyTextView.setVisibility(View.GONE);
			}

			if (mListView != null) {
				mListView.setVisibility(View.GONE);
			}
		}

		super.showBusyView(showBusy);
	}
	
	protected void showEmptyView(TextView textView, ListView listView, boolean showEmptyView) {
		int visibleTextView = View.VISIBLE;
		int visibleListView = View.GONE;
		
		if (!showEmptyView) {
			visibleTextView = View.GONE;
			visibleListView = View.VISIBLE;
		}
		
		if (textView != null) {
			textView.setVisibility(visibleTextView);
		}
		
		if (listView != null) {
			listView.setVisibility(visibleListView);
		}
	}
}
