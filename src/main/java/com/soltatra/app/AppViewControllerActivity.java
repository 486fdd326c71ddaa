package com.soltatra.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.soltatra.app.controllers.blocks.AudioPlayerController;
import com.soltatra.app.controllers.blocks.BlockViewController;
import com.soltatra.app.managers.KeyValueChangeMgr;
import com.soltatra.app.managers.LocationMgr;
import com.soltatra.app.models.blocks.Block;
import com.soltatra.app.models.other.App;
import com.soltatra.app.models.other.DataSourcePath;
import com.soltatra.app.models.other.ESView;
import com.soltatra.app.models.other.Segment;
import com.soltatra.app.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows a view of the app: the blocks of its top, middle and bottom segments, one under the
 * other, the middle ones sharing the space that is left. It passes its lifecycle on to the
 * controllers that ask for it, and runs the view's events.
 */
public class AppViewControllerActivity extends Activity {
	private static final String[] ANCHORS = { "top", "middle", "bottom" };

	private ESView mView;
	private ArrayList<BlockViewController> mCallbackControllers = new ArrayList<BlockViewController>();
	private HashMap<String, BlockViewController> mControllersByBlockId = new HashMap<String, BlockViewController>();
	private HashMap<Integer, Dialog> mDialogs = new HashMap<Integer, Dialog>();
	private KeyValueChangeMgr mKeyValueChangeMgr = new KeyValueChangeMgr();
	private AudioPlayerController mAudioController;
	private PopupWindow mPopup;
	private View mPopupAnchor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppResource.getInstance().setCurrentActivity(this);
		if (isTaskRoot())
			AppResource.getInstance().loadApp();
		App app = AppResource.getInstance().getApp();
		mView = app == null ? null : app.getStartView();

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; mView != null && i < ANCHORS.length; i++) {
			Segment segment = mView.getSegment(ANCHORS[i]);
			for (int j = 0; segment != null && j < segment.getBlocks().size(); j++)
				addBlockView(root, segment.getBlocks().get(j), i == 1);
		}
		setContentView(root);
	}

	private void addBlockView(LinearLayout root, Block block, boolean isMiddle) {
		BlockViewController controller = BlockViewController.getControllerWithBlock(block);
		View view = controller == null ? null : controller.getView(this);
		if (view == null)
			return;
		mControllersByBlockId.put(block.getBlockID(), controller);
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		int height = (lp == null || lp.height == ViewGroup.LayoutParams.MATCH_PARENT) ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height;
		if (view.getClass() == View.class) // no height of its own (an Empty block): its background image's and its padding
			height = (view.getBackground() == null ? 0 : view.getBackground().getMinimumHeight()) + view.getPaddingTop() + view.getPaddingBottom();
		root.addView(view, isMiddle ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1)
				: new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
	}

	public void addCallbackController(BlockViewController controller) {
		if (!mCallbackControllers.contains(controller))
			mCallbackControllers.add(controller);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppResource.getInstance().setCurrentActivity(this);
		LocationMgr.getLocationMgr().startUpdates();
		for (BlockViewController controller : new ArrayList<BlockViewController>(mCallbackControllers))
			controller.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocationMgr.getLocationMgr().cancelUpdates();
		for (BlockViewController controller : new ArrayList<BlockViewController>(mCallbackControllers))
			controller.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (BlockViewController controller : new ArrayList<BlockViewController>(mCallbackControllers))
			controller.onStop();
	}

	@Override
	protected void onDestroy() {
		for (BlockViewController controller : new ArrayList<BlockViewController>(mCallbackControllers))
			controller.onDestroy();
		dismissPopup();
		AppResource.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (mAudioController != null)
			mAudioController.handleBackHit();
		else
			super.onBackPressed();
	}

	public void handleESViewEvent(String name) {
		if (mView != null)
			mView.handleEvent(this, name, null);
	}

	public String getReportingName() {
		return mView == null ? null : mView.getReportingName();
	}

	/** The controller of a block shown in this activity, at any depth; null if none. */
	public BlockViewController getControllerForBlock(String blockId) {
		ArrayList<BlockViewController> controllers = new ArrayList<BlockViewController>(mControllersByBlockId.values());
		for (int i = 0; i < controllers.size(); i++) {
			if (controllers.get(i).getBlock().getBlockID().equals(blockId))
				return controllers.get(i);
			controllers.addAll(controllers.get(i).getSubBlockControllers());
		}
		return null;
	}

	public boolean isLandscapeMode() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public KeyValueChangeMgr getKeyValueChangeMgr() {
		return mKeyValueChangeMgr;
	}

	public void notifyDSCursorChanged(DataSourcePath path, int value) {
		mKeyValueChangeMgr.notifyDSCursorChanged(path, value);
	}

	/** An Iris app's key, which a web view would keep, handled as the activity's own. */
	public boolean handleIrisKeyPadPush(KeyEvent event) {
		return event.dispatch(this, getWindow().getDecorView().getKeyDispatcherState(), this);
	}

	public void setAudioController(AudioPlayerController controller) {
		mAudioController = controller;
	}

	/** Removes the view tagged with the layer id from the screen. */
	public void removeLayer(String layerId) {
		View layer = getWindow().getDecorView().findViewWithTag(layerId);
		if (layer != null)
			((ViewGroup) layer.getParent()).removeView(layer);
	}

	/** Shows the dialog as the activity's dialog id, so that removeDialog(id) dismisses it. */
	public void showDialog(int id, Dialog dialog) {
		if (isFinishing())
			return;
		removeDialog(id);
		mDialogs.put(id, dialog);
		showDialog(id);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return mDialogs.get(id);
	}

	/** Shows the list in a popup under the anchor. */
	public void showPopup(View anchor, ListView list, boolean focusable) {
		mPopupAnchor = anchor;
		mPopup = Util.showPopup(mPopup, anchor, list, focusable);
	}

	public void dismissPopup() {
		mPopup = Util.showPopup(mPopup, null, null, false);
	}

	/** Moves the popup back under its anchor, after the layout changed. */
	public void updatePopupPosition() {
		if (mPopup != null)
			mPopup.update(mPopupAnchor, -1, -1);
	}
}
