/*
 * Presents an ActionSheetBlock's settings as choices, either as a list in a popup anchored to a
 * view or as a vertical column of buttons in a modal dialog. Both paths take captions from the
 * block's settings in order and map a tap back to the setting at the same index, calling its
 * handleEvent with "tap". An optional trailing Cancel entry only closes the popup or dialog. On
 * the GTV device class the popup list uses an adapter that rescales its items' text, height and
 * padding.
 */
package com.soltatra.app.controllers.other;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soltatra.app.AppResource;
import com.soltatra.app.AppViewControllerActivity;
import com.soltatra.app.R;
import com.soltatra.app.Settings;
import com.soltatra.app.controllers.blocks.BlockViewController;
import com.soltatra.app.models.blocks.ActionSheetBlock;
import com.soltatra.app.models.other.App;
import com.soltatra.app.models.other.settings.ActionSheetSetting;
import com.soltatra.app.models.other.settings.Setting;
import com.soltatra.app.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ActionSheetController {

	/**
	 * Id handed to Util.showDialog along with the dialog; DialogController passes the same value.
	 */
	private static final int DIALOG_ACTION_SHEET = 300;

	private ActionSheetBlock block;
	/**
	 * Click listeners read this field when tapped, so they cancel whichever dialog showActionSheet
	 * built most recently.
	 */
	private Dialog dialog;
	
	public ActionSheetController(ActionSheetBlock block) {
		this.block = block;
	}
	
	/**
	 * show action sheet as an anchored view
	 * @param context
	 */
	public void showActionSheetAnchor(Activity context, View anchor) {
		// Stays null when the block has no settings; then no list is built and showPopup receives
		// a null content view.
		List<String> itemNames = null;
		for (Setting setting : block.getSettings()) {
			if (itemNames == null) {
				itemNames = new ArrayList<String>();
			}
			ActionSheetSetting actionSheetSetting = (ActionSheetSetting) setting;
			itemNames.add(actionSheetSetting.getCaption());
		}
		ListView list = null;
		if (itemNames != null) {
			// Cancel is appended after every caption, so its position equals settings.size(),
			// which the click handler uses to tell it apart.
			if (block.hasCancelButton()) {
				itemNames.add("Cancel");
			}
			list = new ListView(context);
			// A width of 200 is in raw pixels, not scaled by density.
			list.setLayoutParams(new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
			// GTV devices get the adapter that scales each item view once after inflation.
			if(AppResource.getInstance().getApp().getDeviceClass() == App.DEVICE_CLASS.GTV) {
				list.setAdapter(new ArrayGTVAdapter(context, R.layout.popup_list_item_medium, itemNames));
			}
			else {
				list.setAdapter(new ArrayAdapter<String>(context, R.layout.popup_list_item_medium, itemNames));
			}
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// With three settings and a cancel button, positions 0 to 2 run a setting and
					// position 3 only dismisses the popup.
					List<Setting> settings = block.getSettings();
					// Handle the settings which are before the cancel button
					if (!block.hasCancelButton() || (position < settings.size())) { 
						
						settings.get(position).handleEvent(context, "tap", v);
					}
					// Every tap dismisses the popup, whether or not a setting ran; the activity
					// has to be an AppViewControllerActivity or a Settings for the cast to
					// succeed.
					if (context instanceof AppViewControllerActivity) {
						((AppViewControllerActivity) context).dismissPopup();
					} else {
						((Settings) context).dismissPopup();
					}
				}
			});
		}
		if (context instanceof AppViewControllerActivity) {
			((AppViewControllerActivity) context).showPopup(anchor, list, true);
		} else {
			((Settings) context).showPopup(anchor, list, true);
		}
	}
	
	public void showActionSheet(Activity context) {
		dialog = new Dialog(context);
		dialog.setCancelable(false);			// Disable popup cancel with back-key
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setGravity(Gravity.CENTER);
		
		int dialogPadding = AppResource.getInstance().getScaledDimension(10);
		int dialogButtonPadding = AppResource.getInstance().getScaledDimension(5);
		// Android requires window features to be requested before setContentView, which is called
		// below.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		buttonLayout.setPadding(dialogPadding, dialogPadding, dialogPadding, dialogButtonPadding);

		buttonLayout.setOrientation(LinearLayout.VERTICAL);
		
		int index = 0;
		for(Setting setting : block.getSettings()) {
			Button btn = new Button(context);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(v.getId() != -1 && v.getId() < block.getSettings().size()) {
						(block.getSettings().get(v.getId())).handleEvent(context, "tap", v);
						dialog.cancel();
					}
				}
			});
			btn.setTextAppearance(context, R.style.Theme_DialogButtons);
			btn.setTextSize(Util.getScaledFontSize(18));
			ActionSheetSetting actionSheetSetting = (ActionSheetSetting) setting;
			btn.setText(actionSheetSetting.getCaption());
			// Each button's id is its setting's index (0, 1, 2, ...), which onClick uses to find
			// the setting again; an id of -1 or one past the current settings size is ignored.
			btn.setId(index++);
			buttonLayout.addView(btn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		
		// Only when a Cancel button exists can the back key close the dialog.
		if(block.hasCancelButton()) {
			dialog.setCancelable(true);
			Button cancelBtn = new Button(context);
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			cancelBtn.setTextAppearance(context, R.style.Theme_DialogButtons);
			cancelBtn.setTextSize(Util.getScaledFontSize(18));
			cancelBtn.setText("Cancel");
			buttonLayout.addView(cancelBtn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		
		// The content width comes from BlockViewController.getMaxButtonWidth(), and every button
		// fills that width.
		dialog.setContentView(buttonLayout, new ViewGroup.LayoutParams(BlockViewController.getMaxButtonWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
		Util.showDialog(context, DIALOG_ACTION_SHEET, dialog);
	}

	/**
	 * Adapter that scales text size, height and padding of its items
	 */
	protected class ArrayGTVAdapter extends ArrayAdapter<String> {

		public ArrayGTVAdapter(Context context, int textViewResourceId, List<String> objects) {
			super(context, textViewResourceId, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = (TextView) super.getView(position, convertView, parent);

			// The tag marks a view that is already scaled; recycled convertViews come back with it
			// set, so scaling is never applied twice.
			if(view.getTag() == null) {
				float density = AppResource.getInstance().getResources().getDisplayMetrics().density;
				// A freshly inflated item is not laid out yet: its height is measured.
				view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				
				// Pixel values are divided by density to get dp, then scaled and set in sp: with
				// density 2 and 36px text, getScaledFontSize(18) is applied.
				view.setTextSize(Util.getScaledFontSize((int) (view.getTextSize() / density)));
				
				view.setHeight(Util.getScaledFontSize((int) (view.getMeasuredHeight() / density)));
				view.setPadding(Util.getScaledFontSize((int) (view.getPaddingLeft() / density)), 0, 0, 0);
				
				view.setTag(true);
			}
			
			return view;
		}

	};
}
