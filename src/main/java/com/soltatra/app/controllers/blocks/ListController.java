package com.soltatra.app.controllers.blocks;

import android.widget.ListAdapter;

import com.soltatra.app.models.blocks.Block;
import com.soltatra.app.models.other.FontSpec;

/**
 * A list block: one row per result of its data source.
 */
public class ListController extends AbstractListController {
	protected BlockViewController mTopItemController;
	protected BlockViewController mBottomItemController;
	protected boolean mDisplayTopItemController;
	protected int mCountAdd;

	public ListController(Block block) {
		super(block);
	}

	@Override
	protected void refreshResults() {
	}

	@Override
	protected String getEmptyResultText() {
		return null;
	}

	@Override
	protected FontSpec getEmptyResultFontSpec() {
		return null;
	}

	@Override
	protected ListAdapter getListAdapter() {
		return null;
	}

	@Override
	protected void refreshAdapter(ListAdapter listAdapter) {
	}

	@Override
	protected boolean isEmptyList() {
		return true;
	}
}
