/*
 * Script of type "image_snapshot" that saves the current image of a configured block to a temp PNG
 * file. exec checks for storage and finds the block controller, then saveImage shows a progress
 * dialog and writes the file on a background thread. When the write finishes, the thread removes
 * the dialog, raises "imageSaveSuccess" or "imageSaveFailure", and on success stores the file path
 * under a dictionary key.
 */
package com.soltatra.app.models.other.scripts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

import com.soltatra.app.AppResource;
import com.soltatra.app.AppViewControllerActivity;
import com.soltatra.app.R;
import com.soltatra.app.controllers.blocks.BlockViewController;
import com.soltatra.app.managers.DictMgr;
import com.soltatra.app.managers.LogMgr;
import com.soltatra.app.util.Util;

import java.io.File;
import java.io.FileOutputStream;

public class ImageSnapshotScript extends Script {
	private static final String CLASS_TAG =
		ImageSnapshotScript.class.getSimpleName();
	/**
	 * Dialog ids passed to showDialog and, for the progress dialog, later to removeDialog, so the
	 * two must match.
	 */
	private static final int DIALOG_NO_STORAGE = 100;
	private static final int DIALOG_PROGRESS = 101;
	/**
	 * One fixed path, so each snapshot overwrites the previous one.
	 */
	protected static final String TMP_SNAPSHOT_PATH =
	    AppResource.getTempDir() + "snapshot.png";
	/**
	 * Set in exec and read later by the background thread in saveImage.
	 */
	private Activity mContext;
	private boolean mIsSuccess;

	public String getType() {
		return "image_snapshot";
	}

	public boolean exec(Activity context, View view) {
	  mContext = context;
	  mIsSuccess = true;

		if (!Util.hasStorage(true)) {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setIcon(android.R.drawable.ic_dialog_alert)
             .setTitle("Cannot Save Image")
             .setMessage("SD Card is required for images to be saved. " +
             		  "Please make sure it's mounted and try again.")
             .setCancelable(false)
             .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                  dialog.cancel();
                }
             });
   		 // Without storage, nothing is saved and exec returns false right after showing the alert.
   		 showDialog(context, DIALOG_NO_STORAGE, builder.create());
   		 return false;
    } else {
      AppViewControllerActivity appContext =
          (AppViewControllerActivity)context;
      BlockViewController blockViewController =
          appContext.getControllerForBlock(getBlockId());
      // A missing block raises the failure event immediately, before any dialog or thread.
      if (blockViewController == null) {
        AppResource.getInstance().handleAppEventUsingHandler("imageSaveFailure");
        return false;
      }
  
      Bitmap currentImage = blockViewController.getCurrentImage();
      saveImage(currentImage);
    }
		// The value returned only means the save was started; the real outcome arrives later
		// through the success or failure event.
		return mIsSuccess;
	}

  private String getBlockId() {
  	return expandKey("block");
  }
  
  private void saveImage(final Bitmap image) {
    // Not cancelable, so the user cannot dismiss it while the write is running.
    final ProgressDialog progressDialog = new ProgressDialog(mContext);
    progressDialog.setCancelable(false);
    progressDialog.setMessage("Saving ...");
	  showDialog(mContext, DIALOG_PROGRESS, progressDialog);
	  new Thread() {
		  public void run() {
			  try {
			    File where = new File(TMP_SNAPSHOT_PATH);
			    FileOutputStream out = new FileOutputStream(where);
			    try {
	  	 	    // PNG is lossless, so the quality argument of 100 is ignored by the encoder.
	  	 	    image.compress(Bitmap.CompressFormat.PNG, 100, out);
	  	 	    out.flush();
			    } finally {
	  	 	    out.close();
			    }
	      	mContext.removeDialog(DIALOG_PROGRESS);
	      	// Events are raised only if the activity is still alive.
	      	if (!mContext.isFinishing()) {
             AppResource.getInstance().handleAppEventUsingHandler("imageSaveSuccess");
          }

          // The path is stored only after a successful write, following the success event.
          DictMgr.getInstance().setDictValue(getImageLocationKey(),
                                             TMP_SNAPSHOT_PATH);
        } catch (Exception e) {
          LogMgr.error(CLASS_TAG, "exception while writing image", e);
      	  mContext.removeDialog(DIALOG_PROGRESS);
          if (!mContext.isFinishing()) {
             AppResource.getInstance().handleAppEventUsingHandler("imageSaveFailure");
          }
        } finally {
          // Runs on both success and failure, so the block's bitmap is recycled and must not be
          // drawn again afterwards.
          image.recycle();
        }
	  	}
		}.start();
  }

  protected String getImageLocationKey() {
    // A missing key gives "", so the path is stored under the empty key.
    return Util.blankIfNull(expandKey("imageLocationKey"));
  }
};
