package com.soltatra.app.controllers.blocks;

import android.view.View;

import com.soltatra.app.AppViewControllerActivity;
import com.soltatra.app.managers.LogMgr;
import com.soltatra.app.models.blocks.Block;

/**
 * Stands for a block type that has no controller: no view, and a line in the log.
 */
public class UnimplementedController extends BlockViewController {
	private static final String CLASS_TAG = UnimplementedController.class.getSimpleName();

	public UnimplementedController(Block block) {
		super(block);
	}

	@Override
	protected View getViewLayout(AppViewControllerActivity context) {
		LogMgr.info(CLASS_TAG, "Block not implemented: " + block.getName() + " Block ID: " + block.getBlockID());
		return null;
	}

	@Override
	public void refreshView() {
	}
}
