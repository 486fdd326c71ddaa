package com.soltatra.app.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.soltatra.app.AppViewControllerActivity;
import com.soltatra.app.models.blocks.ListBlock;

/**
 * Draws the rows of a list block from its item setting.
 */
public class ESListAdapter extends BaseAdapter {
	protected ESListAdapter(AppViewControllerActivity context, ListBlock block, Object results, boolean clickable) {
	}

	public int getCount() {
		return 0;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
