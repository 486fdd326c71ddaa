/*
 * Lists the favorites saved for the block's feed instead of query results, and this subclass
 * ignores query manager refreshes. A tap makes the tapped favorite the current one and fires the
 * block's tap event. A long press asks for confirmation and then deletes the favorite. When a top
 * item is shown, list positions run one ahead of mItems indexes, and getCurrentPos shifts them
 * back. The adapter binds each row while its favorite is current, then restores the previous
 * current favorite.
 */
package com.soltatra.app.controllers.blocks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.soltatra.app.AppViewControllerActivity;
import com.soltatra.app.R;
import com.soltatra.app.datasource.QueryMgr;
import com.soltatra.app.datasource.local.LocalDataObject;
import com.soltatra.app.models.blocks.Block;
import com.soltatra.app.models.blocks.FavoriteListBlock;
import com.soltatra.app.models.blocks.ListBlock;
import com.soltatra.app.models.other.DataSourcePath;
import com.soltatra.app.models.other.Favorite;
import com.soltatra.app.views.ESListAdapter;

import java.util.ArrayList;

public class FavoritesListController extends ListController {
	private FavoriteListBlock mBlock;

	private final static int DIALOG_ALERT = 400;

	/**
	 * List position of the long-pressed row, kept for the dialog's OK button. It is still a list
	 * position, not an mItems index.
	 */
	private int mPositionSelected;
	
	private ArrayList<LocalDataObject> mItems;

	public FavoritesListController(Block block) {
		super(block);

		mBlock = (FavoriteListBlock) block;
	}
		
	public Class getBlockClass() {
		return FavoriteListBlock.class;
	}

	@Override
	protected ListView getListView() {
		ListView listView = super.getListView();
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnItemLongClickListener(onItemLongClickListener);
		return listView;
	}

	public void refreshQueryMgr(QueryMgr queryMgr) {
		// No Op for favorites.
	}

	protected ListAdapter getListAdapter() {
		return new FavoritesListAdapter(mContext, mBlock);
	}

	protected void refreshAdapter(ListAdapter adapter) {
		((FavoritesListAdapter)adapter).notifyDataSetChanged();
	}

	protected void refreshResults() {
		// Builds an example favorite with only the feed set and replaces mItems with the matches.
		mItems = new Favorite(mBlock.getFeed(), null, null).queryByExample();
	}

	protected boolean isEmptyList() {
		// The list counts as empty only when there are no favorites and neither a top nor a bottom
		// item controller.
		return (mItems.size() == 0) && (mTopItemController == null) && (mBottomItemController == null);
	}

	/**
	 * Example: with a top item shown, list position 3 becomes mItems index 2; without one, 3 stays
	 * 3.
	 */
	public int getCurrentPos(int position) {
		if (mDisplayTopItemController) {
			position = position - 1;
		}
		return position;
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(final AdapterView parent, final View v, final int position, long id) {
			int pos = getCurrentPos(position);
			// The favorite is made current before the tap event fires, so the event runs while it
			// is current.
			Favorite.addCurrentFavorite((Favorite)mItems.get(pos));
			mBlock.handleEvent(mContext, "tap", v);
		}
	};

	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			mPositionSelected = position;

			AlertDialog alert = new AlertDialog.Builder(mContext)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.alert_title_delete)
				.setMessage(R.string.alert_message_favorite)
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						deleteFavorite(mPositionSelected);
					}
				}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).create();

				showDialog(mContext, DIALOG_ALERT, alert);
			
				// Returning true consumes the long press, so no item click follows it.
				return true;
		}

		private void deleteFavorite(int position) {
			int pos = getCurrentPos(position);

			Favorite favorite = (Favorite)mItems.get(pos);
			if (favorite != null) {
				favorite.delete();
			}

			// With more than one item, the row is dropped from mItems and the adapter is notified.
			// Deleting the last item runs a full refresh instead.
			if (mItems.size() > 1) {
				mItems.remove(pos);
				refreshAdapter(mListView.getAdapter());
			}
			else {
				refresh();
			}
		}
	};

	protected class FavoritesListAdapter extends ESListAdapter {
		public FavoritesListAdapter(AppViewControllerActivity context, ListBlock block) {
			super(context, block, null, mBlock.handlesEvent("tap"));
		}

		public int getCount() {
			// Row count is the number of favorites plus mCountAdd from the base adapter.
			return mItems.size() + mCountAdd;
		}

		public Object getItem(int position) {
			return mItems.get(getCurrentPos(position));
		}

		public View getView(int position, View currentView, ViewGroup parent) {
			DataSourcePath path = mBlock.getFeed();
			// The base getView is called while this row's favorite is current. Afterwards the
			// earlier current favorite is put back, or removed if there was none, so binding rows
			// leaves the current favorite as it was.
			Favorite prevFavorite = Favorite.getCurrentFavoriteForDataSourcePath(path);

			Favorite.addCurrentFavorite((Favorite)mItems.get(getCurrentPos(position)));
			View view = super.getView(position, currentView, parent);

			if (prevFavorite == null) {
				Favorite.removeCurrentFavoriteForDataSourcePath(path);
			}
			else {
				Favorite.addCurrentFavorite(prevFavorite);
			}

			return view;
		}
	}
}
