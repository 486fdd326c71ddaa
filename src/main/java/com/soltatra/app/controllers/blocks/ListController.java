/*
 * Builds a list block's rows on the shared list controller. getViewLayout decides which extra item
 * rows exist, and the adapter from getListAdapter puts those rows before and after the result
 * rows. refreshQueryMgr takes the data source's current results into mResults, which both the
 * adapter and taps use. getCurrentPos maps list positions to result indexes for taps and rows, and
 * the cursor listener maps result indexes back to list positions.
 */
package com.soltatra.app.controllers.blocks;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.soltatra.app.AppResource;
import com.soltatra.app.AppViewControllerActivity;
import com.soltatra.app.datasource.QueryMgr;
import com.soltatra.app.datasource.QueryResults;
import com.soltatra.app.models.blocks.Block;
import com.soltatra.app.models.blocks.ListBlock;
import com.soltatra.app.models.other.FontSpec;
import com.soltatra.app.other.listener.OnKeyValueChangeListener;
import com.soltatra.app.util.AppImage;
import com.soltatra.app.views.ESListAdapter;

/**
 * A list block: one row per result of its data source, between the rows of its top and bottom
 * item blocks when it names them. A tap moves the data source's cursor to the row and runs tap;
 * the list selects the row its data source's cursor is moved to.
 */
public class ListController extends AbstractListController {
	protected BlockViewController mTopItemController;
	protected BlockViewController mBottomItemController;
	protected boolean mDisplayTopItemController;
	/** The rows added to the results: the top and bottom items. */
	protected int mCountAdd;
	protected QueryResults mResults;

	public ListController(Block block) {
		super(block);
	}

	@Override
	public View getViewLayout(AppViewControllerActivity context) {
		// Like the other ListBlock-only parts, the top and bottom items are for exact ListBlocks.
		if (block.getClass().equals(ListBlock.class)) {
			// Each item block is looked up by its id in the app, and an id that names no block
			// leaves that item out.
			mTopItemController = getItemController(getListBlock().getTopItemBlockID());
			mBottomItemController = getItemController(getListBlock().getBottomItemBlockID());
		}
		mDisplayTopItemController = mTopItemController != null;
		// Counts the extra rows: 2 with both a top and a bottom item, 1 with only a bottom item.
		mCountAdd = (mDisplayTopItemController ? 1 : 0) + (mBottomItemController != null ? 1 : 0);
		return super.getViewLayout(context);
	}

	private BlockViewController getItemController(String blockId) {
		Block itemBlock = blockId == null ? null : AppResource.getInstance().getBlockWithID(blockId);
		return itemBlock == null ? null : getControllerWithBlock(itemBlock);
	}

	protected ListBlock getListBlock() {
		return (ListBlock) block;
	}

	@Override
	protected void refreshResults() {
		refreshQueryMgr(AppResource.getQueryMgrWithDataSourcePath(getListBlock().getDataSource()));
	}

	public void refreshQueryMgr(QueryMgr queryMgr) {
		mResults = queryMgr == null ? null : queryMgr.getCurrentQueryResults();
	}

	@Override
	protected String getEmptyResultText() {
		return getListBlock().getEmptyResultText();
	}

	@Override
	protected FontSpec getEmptyResultFontSpec() {
		return getListBlock().getEmptyResultFontSpec();
	}

	@Override
	protected boolean isEmptyList() {
		// A list with a top or bottom item never counts as empty, even when it has no results.
		return (mResults == null || mResults.getCount() == 0) && mTopItemController == null && mBottomItemController == null;
	}

	/** The result index of a list position. */
	public int getCurrentPos(int position) {
		// With a top item, list position 3 is result 2, and position 0 gives -1, which is the top
		// row itself.
		return mDisplayTopItemController ? position - 1 : position;
	}

	@Override
	protected ListView getListView() {
		final ListView listView = super.getListView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mResults.setCursorIndex(getCurrentPos(position));
				block.handleEvent(mContext, "tap", view);
			}
		});
		mContext.getKeyValueChangeMgr().addDSCursorChangedListener(getListBlock().getDataSource(), new OnKeyValueChangeListener() {
			public void valueChanged(int value, int grouping) {
				// This is the reverse of getCurrentPos: a cursor moved to result 2 selects list
				// position 3 when a top item is shown.
				listView.setSelection(value + (mDisplayTopItemController ? 1 : 0));
			}
		});
		return listView;
	}

	@Override
	protected ListAdapter getListAdapter() {
		// The item views are built once here, through their own controllers, and the same views
		// are returned on every redraw.
		final View top = mDisplayTopItemController ? mTopItemController.getView(mContext) : null;
		final View bottom = mBottomItemController == null ? null : mBottomItemController.getView(mContext);
		return new ESListAdapter(mContext, getListBlock(), mResults, block.handlesEvent("tap")) {
			@Override
			public int getCount() {
				// Five results with both a top and a bottom item give seven rows.
				return super.getCount() + mCountAdd;
			}

			private View getItemView(int position) {
				// Position 0 is the top row when there is one, and the last position is the bottom
				// row, or null when there is no bottom item; with 5 results and both items,
				// position 6 is the bottom.
				return position == 0 && top != null ? top : (position == getCount() - 1 ? bottom : null);
			}

			@Override
			public int getItemViewType(int position) {
				// IGNORE_ITEM_VIEW_TYPE stops the list from recycling the item views as result
				// rows.
				return getItemView(position) == null ? 0 : IGNORE_ITEM_VIEW_TYPE;
			}

			@Override
			public boolean isEnabled(int position) {
				// Item rows take no taps, so a tap always lands on a result row.
				return getItemView(position) == null && super.isEnabled(position);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View itemView = getItemView(position);
				// Result rows are shifted back past the top row before the results adapter sees
				// them.
				return itemView != null ? itemView : super.getView(getCurrentPos(position), convertView, parent);
			}
		};
	}

	@Override
	protected void refreshAdapter(ListAdapter listAdapter) {
		((ESListAdapter) listAdapter).setResults(mResults);
	}

	@Override
	protected ImageView getMoreItemImageView() {
		Bitmap bitmap = AppImage.getImageWithPath(getListBlock().getMoreItemImage());
		// A missing or unloadable image gives no more-item view.
		if (bitmap == null)
			return null;
		ImageView imageView = new ImageView(mContext);
		imageView.setImageBitmap(bitmap);
		return imageView;
	}
}
