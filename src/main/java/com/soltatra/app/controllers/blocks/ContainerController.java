/*
 * Shows one child block at a time inside a frame layout and switches it on request. Each child
 * view stays in the frame, tagged with its controller and given its block ID as view ID. Switching
 * back to a child finds it, shows it and resumes it instead of building it again, and the child
 * that was shown before is hidden and paused. refreshView refreshes the current child or, before
 * any child exists, loads the configured contained block. Data source managers always come from
 * the configured contained block, whichever child is shown.
 */
package com.soltatra.app.controllers.blocks;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.soltatra.app.AppResource;
import com.soltatra.app.AppViewControllerActivity;
import com.soltatra.app.datasource.QueryMgr;
import com.soltatra.app.managers.LogMgr;
import com.soltatra.app.models.blocks.Block;
import com.soltatra.app.models.blocks.ContainerBlock;
import com.soltatra.app.models.other.DataSourcePath;

import java.util.ArrayList;

public class ContainerController extends BlockViewController {
	private static final String TAG = ContainerController.class.getSimpleName();

	private FrameLayout mContainer;
	private BlockViewController mPreviousController;
	private String mPreviousBlockId;

	public ContainerController(Block block) {
		super(block);
	}

	public View getViewLayout(AppViewControllerActivity context) {
		mContainer = new FrameLayout(context);
		mContainer.setTag(this);
		// The block ID is parsed as an int to serve as the view ID, so it must be numeric.
		mContainer.setId(Integer.parseInt(block.getBlockID()));

		setLayoutBackground(context, mContainer, block);

		return mContainer;
	}

	public void refreshView() {
		if (mPreviousController != null) {
			mPreviousController.refresh();
		}
		else {
			replaceBlock(((ContainerBlock)block).getContainedBlockId());
		}

	}
	
	@Override
	public ArrayList<BlockViewController> getSubBlockControllers() {
		// Holds only the child currently shown, or nothing before the first replaceBlock.
		ArrayList<BlockViewController> list = new ArrayList<BlockViewController>();
		if (mPreviousController != null) {
			list.add(mPreviousController);
		}
		return list;
	}

	public void replaceBlock(String blockId) {

		// If replacing with the same block, only refresh it
		if (!TextUtils.isEmpty(mPreviousBlockId) && mPreviousBlockId.equals(blockId)) {
			mPreviousController.refresh();
			return;
		}

		// Children are found by their block ID used as view ID, which is set below when a child is
		// added.
		View newView = mContainer.findViewById(Integer.parseInt(blockId));
		View oldView = null;
		boolean newControllerExistAlready = false;

		if (!TextUtils.isEmpty(mPreviousBlockId)) {
			oldView = mContainer.findViewById(Integer.parseInt(mPreviousBlockId));
		}

		BlockViewController newController; 
		// No view yet, so the block is looked up and a controller is made for it. An unknown ID
		// returns here and leaves the current child showing.
		if (newView == null) {
			final Block newBlock = AppResource.getInstance().getBlockWithID(blockId);
			if (newBlock == null) {
				LogMgr.warn(TAG, String.format("Block is not valid: %s", blockId));
				return;
			}
			newController = BlockViewController.getControllerWithBlock(newBlock);
		}
		else {
			// Any view found in the frame was tagged with its controller when it was added.
			newController = (BlockViewController)newView.getTag();
			newControllerExistAlready = true;
		}

		if (newController == null) {
            LogMgr.warn(TAG, String.format("Block does not have controller: [%s:%s]", block.getClass().getSimpleName(), blockId));
			return;
		}

		if (newControllerExistAlready) {
			newView.setVisibility(View.VISIBLE);
			// A reused child is resumed before it refreshes, matching the pause it got when it was
			// hidden.
			newController.onResume();
			newController.refresh();
		}
		else {
			newView = newController.getView(mContext);
			if (newView == null) {
				LogMgr.warn(TAG, "newView empty: " + newController.getClass().getSimpleName());
				return;
			}

			newView.setId(Integer.parseInt(blockId));
			newView.setTag(newController);
			// A new child gets this container's event listener.
			newController.setEventListener(mEventListener);

			mContainer.addView(newView);
		}

		// The old child is hidden and paused only after the new one is ready, so each early return
		// above leaves it visible. It stays in the frame for later reuse.
		if (oldView != null) {
			oldView.setVisibility(View.GONE);
			mPreviousController.onPause();
		}

		// Recorded last, so a failed switch keeps the previous child as current.
		mPreviousBlockId = blockId;
		mPreviousController = newController;
	}

	@Override
	protected ArrayList<QueryMgr> getQueryMgrs() {
		ArrayList<QueryMgr> queryMgrs = new ArrayList<QueryMgr>();
		Block containedBlock = AppResource.getInstance().getBlockWithID(((ContainerBlock)block).getContainedBlockId());
		for(String path : containedBlock.getDataSourcePaths()) {
			QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(new DataSourcePath(path));
			if (queryMgr != null) {
				queryMgrs.add(queryMgr);
			}
		}
		return queryMgrs;
	}
}
