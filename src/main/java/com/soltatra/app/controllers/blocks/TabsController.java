/*
 * A navigation-tab form of the tab bar, in which the selected tab follows a zero-based
 * current-navigation index kept in AppResource. When the user changes tab, it stores the new
 * index, logs the caption, clears the AppResource history and fires the setting's "tap" event,
 * finishing this activity when the setting handles it.
 */
package com.soltatra.app.controllers.blocks;

import android.widget.TabHost;

import com.soltatra.app.AppResource;
import com.soltatra.app.managers.TrackingMgr;
import com.soltatra.app.models.blocks.Block;
import com.soltatra.app.models.blocks.TabsBlock;
import com.soltatra.app.models.other.settings.TabSetting;

public class TabsController extends TabBarController {
	
	public TabsController(Block aBlock) {
		super(aBlock);
	}

	@Override
	public TabsBlock getBlock() {
		return (TabsBlock) block;
	}
	
	@Override
	public void refreshView() {
		TabsBlock tabsBlock = getBlock();
		
		// A stored index of -1 makes navTab 0. In that case the block's one-based selected button
		// is used and written back to AppResource. For example, a stored 2 gives navTab 3 and
		// selects tab 2.
		int navTab = AppResource.getInstance().getCurrentSelectedNav() + 1;
		boolean setNav = false;
		if (navTab == 0) {
			navTab = tabsBlock.getSelectedButton();
			setNav = true;
		}
		if (navTab != 0) {
			mInitialTabChange = true;
			mCurrentSelectedTab = navTab - 1;
		} else
			mCurrentSelectedTab = 0;
		tabHost.setCurrentTab(mCurrentSelectedTab);
		mInitialTabChange = false;
		if (setNav) {
			AppResource.getInstance().setCurrentSelectedNav(mCurrentSelectedTab);
		}
		TabSetting setting = (TabSetting) block.getSettings().get(mCurrentSelectedTab);
		TrackingMgr.getInstance().logNavigation(setting.getCaption(), mCurrentSelectedTab);
	}

	@Override
	protected TabHost.OnTabChangeListener getTabChangeListener() {
		if (tabChangeListener == null) {
			tabChangeListener = new TabHost.OnTabChangeListener() {

				@Override
				public void onTabChanged(String tabId) {
					if (mInitialTabChange)
						mInitialTabChange = false;
					else {
						int tabIndex = Integer.parseInt(tabId);
						AppResource.getInstance().setCurrentSelectedNav(tabIndex);
						TabSetting setting = (TabSetting) getBlock().getSettings().get(tabIndex);
						TrackingMgr.getInstance().logNavigation(setting.getCaption(), tabIndex);
						AppResource.getInstance().clearHistory();
						boolean handled = true;
						if (!setting.handleEvent(mContext, "tap", tabHost.getCurrentTabView()))
							handled = false;	//If the setting doesn't handle the event, handled is false
						// The activity is finished only when the setting handled the tap and the
						// activity is not already finishing.
						if (handled && !mContext.isFinishing()) {
							mContext.finish();
						}
					}
				}
			};
		}
		return tabChangeListener;
	}
}
