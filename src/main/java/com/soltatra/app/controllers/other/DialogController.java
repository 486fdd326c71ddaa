/*
 * Shows a DialogBlock as a modal dialog with an optional title, an optional centered prompt, and
 * then one row holding a button per setting, all sharing the width equally. A tap runs the
 * matching setting's handleEvent with "tap" and then cancels the dialog. Whether the back key can
 * close it depends on userCanCancel.
 */
package com.soltatra.app.controllers.other;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltatra.app.AppResource;
import com.soltatra.app.AppViewControllerActivity;
import com.soltatra.app.R;
import com.soltatra.app.models.blocks.DialogBlock;
import com.soltatra.app.models.other.settings.DialogSetting;
import com.soltatra.app.models.other.settings.Setting;
import com.soltatra.app.util.Util;

public class DialogController {

	/**
	 * Same id that ActionSheetController uses when handing its dialog to Util.showDialog.
	 */
	private static final int DIALOG_ACTION_SHEET = 300;

	private DialogBlock block;
	private Dialog dialog;
	
	public DialogController(DialogBlock block) {
		this.block = block;
	}
	
	public void showDialog(Activity context) {
		dialog = new Dialog(context);
		dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// When the user may cancel, the Dialog keeps its default cancelable state.
		if (!block.userCanCancel()) {
			dialog.setCancelable(false);			// Disable popup cancel with back-key
		}
		
		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setGravity(Gravity.CENTER);
		
		int dialogPadding = AppResource.getInstance().getScaledDimension(10);
		int dialogButtonPadding = AppResource.getInstance().getScaledDimension(5);

	    LinearLayout outerLayout = new LinearLayout(context);
		outerLayout.setOrientation(LinearLayout.VERTICAL);
		outerLayout.setGravity(Gravity.CENTER);
		outerLayout.setPadding(dialogPadding, dialogPadding, dialogPadding, dialogButtonPadding);
		
	    buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
	    // Without a title the title bar is removed; requestFeature must come before setContentView
	    // for Android to accept it.
	    if (!TextUtils.isEmpty(block.getTitle())) {
	    	dialog.setTitle(block.getTitle());
	    } else {
	    	dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    }
		
	    if (!TextUtils.isEmpty(block.getPrompt())) {
			TextView tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setTextAppearance(context, R.style.Theme_ActionSheetTextAppearance);
			tv.setText(block.getPrompt());
			// The bottom padding of 10 is in raw pixels, unlike the scaled dialog padding.
			tv.setPadding(0, 0, 0, 10);
			outerLayout.addView(tv);
		}
	    outerLayout.addView(buttonLayout);
		
		int index = 0;
		for(Setting setting : block.getSettings()) {
			Button btn = new Button(context);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button id is the setting's index, checked against the current settings
					// size; the activity must be an AppViewControllerActivity for the cast below.
					if(v.getId() != -1 && v.getId() < block.getSettings().size()) {
						(block.getSettings().get(v.getId())).handleEvent((AppViewControllerActivity) context, "tap", v);
						dialog.cancel();
					}
				}
			});
			btn.setTextAppearance(context, R.style.Theme_DialogButtons);
			DialogSetting dialogSetting = (DialogSetting) setting;
			btn.setText(dialogSetting.getCaption());
			btn.setId(index++);
			// Zero width with weight 1 gives each button an equal share of the row: three settings
			// get a third each.
			buttonLayout.addView(btn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		}

		dialog.setContentView(outerLayout);
		Util.showDialog(context, DIALOG_ACTION_SHEET, dialog);
	}
	
}
