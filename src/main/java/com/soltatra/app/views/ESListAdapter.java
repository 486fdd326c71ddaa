package com.soltatra.app.views;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltatra.app.AppViewControllerActivity;
import com.soltatra.app.datasource.QueryResults;
import com.soltatra.app.models.blocks.ListBlock;
import com.soltatra.app.models.other.settings.Setting;
import com.soltatra.app.util.Util;

/**
 * Draws the rows of a list block from its item setting: a row is the item value expanded while
 * the results' cursor is on that row. Given no results, it draws the values as they read now
 * (whichever favorite is current).
 */
public class ESListAdapter extends BaseAdapter {
	private AppViewControllerActivity mContext;
	private ListBlock mListBlock;
	private QueryResults mResults;
	private boolean mClickable;

	protected ESListAdapter(AppViewControllerActivity context, ListBlock block, QueryResults results, boolean clickable) {
		mContext = context;
		mListBlock = block;
		mResults = results;
		mClickable = clickable;
	}

	public void setResults(QueryResults results) {
		mResults = results;
		notifyDataSetChanged();
	}

	public int getCount() {
		return mResults == null ? 0 : mResults.getCount();
	}

	public Object getItem(int position) {
		return mResults == null ? null : mResults.getRowAtIndex(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return mClickable;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		int cursor = mResults == null ? 0 : mResults.getCursorIndex();
		if (mResults != null)
			mResults.setCursorIndex(position);
		Setting item = mListBlock.getItemSetting();
		String text = Util.blankIfNull(item == null ? null : item.getItem());
		view.setText(item != null && item.isHtmlEnabled() ? Html.fromHtml(text) : text);
		if (mResults != null)
			mResults.setCursorIndex(cursor);
		if (mListBlock.getRowBackgroundColor() != 0)
			view.setBackgroundColor(mListBlock.getRowBackgroundColor());
		return view;
	}
}
