package com.soltatra.app.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.soltatra.app.AppResource;
import com.soltatra.app.controllers.other.ActionSheetController;
import com.soltatra.app.controllers.other.DialogController;
import com.soltatra.app.models.blocks.ActionSheetBlock;
import com.soltatra.app.models.blocks.Block;
import com.soltatra.app.models.blocks.DialogBlock;
import com.soltatra.app.models.other.App;

/**
 * Opens the Dialog or ActionSheet block that "block" names. An action sheet opens as a list
 * under the tapped view on a tablet or TV, else as a dialog of stacked buttons.
 */
public class ShowPopupScript extends Script {
	public String getType() {
		return "popup_show";
	}

	public boolean exec(Activity context, View view) {
		Block block = AppResource.getInstance().getBlockWithID(expandKey("block"));
		if (block instanceof DialogBlock) {
			new DialogController((DialogBlock) block).showDialog(context);
		} else if (block instanceof ActionSheetBlock) {
			ActionSheetController controller = new ActionSheetController((ActionSheetBlock) block);
			if (view != null && AppResource.getInstance().getApp().getDeviceClass() != App.DEVICE_CLASS.PHONE)
				controller.showActionSheetAnchor(context, view);
			else
				controller.showActionSheet(context);
		}
		return true;
	}
}
