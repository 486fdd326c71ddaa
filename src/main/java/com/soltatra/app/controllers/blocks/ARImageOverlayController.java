package com.soltatra.app.controllers.blocks;

import android.util.Log;
import android.view.View;

import com.soltatra.app.AppViewControllerActivity;
import com.soltatra.app.managers.LogMgr;
import com.soltatra.app.models.blocks.Block;

public class ARImageOverlayController extends BlockViewController {
	private static final String CLASS_TAG = UnimplementedController.class.getSimpleName();
 
	public ARImageOverlayController(Block block) {
		super(block);
	}
	
	public void addARLayer() {
	}

	@Override
	public void refreshView() {
	}

	/**
	 * Returns no view for this block, and only logs its name and ID when INFO logging is
	 * enabled.
	 */
	@Override
	public View getViewLayout(AppViewControllerActivity context) {
        if (LogMgr.isLoggable(Log.INFO)) 
            LogMgr.info(CLASS_TAG, "Block not implemented: " + block.getName() 
            		+ " Block ID: " + block.getBlockID());

		return null;
	}
	
}
