package com.soltatra.app.models.other.scripts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.soltatra.app.AppViewControllerActivity;
import com.soltatra.app.controllers.blocks.BlockViewController;
import com.soltatra.app.managers.FacebookMgr;

public class FacebookUploadScript extends Script {
	public String getType() {
		return "facebook_upload";
	}

	public boolean exec(final Activity context, View view) {
		new Thread() {
			public void run() {
				// Thread to load image
				// gracefully bails if image is not found
				final Bitmap bitmap = getImage(context);
				
				// Now back on UI thread, call into facebook UI
				context.runOnUiThread(new Runnable() {
					public void run() {
						uploadPhoto(context, bitmap);
					}
				});
			}
		}.start();

		return true;
	}

	private void uploadPhoto(Activity context, Bitmap bitmap) {
		FacebookMgr fb = FacebookMgr.getInstance(context);

		if (fb != null) {
			fb.uploadImage(context,
					bitmap,
					getCaption(),
					getReportingValue());
		}
	}

	private String getCaption() {
		return expandKey("caption");
	}

	private String getImageBlockId() {
		return expandKey("block");
	}

	// Returns the current image of the configured block, or null if the block is not found
	private Bitmap getImage(Activity context) {
		AppViewControllerActivity root = (AppViewControllerActivity)context;
		BlockViewController bc = root.getControllerForBlock(getImageBlockId());
		return (bc != null) ? bc.getCurrentImage() : null;
	}
};
