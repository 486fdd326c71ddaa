/*
 * Shows a plain view with the block's background that reacts to taps only when the block handles
 * the "tap" event.
 */
package com.soltatra.app.controllers.blocks;

import android.view.View;

import com.soltatra.app.AppViewControllerActivity;
import com.soltatra.app.models.blocks.Block;

public class EmptyController extends BlockViewController {
	public EmptyController(Block block) {
		super(block);
	}

	public View getViewLayout(final AppViewControllerActivity context) {
		View view = new View(context);

		setLayoutBackground(context, view, block);

		if (block.handlesEvent("tap")) {
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					block.handleEvent(context, "tap", v);
				}
			});
		}
		else {
			// Without a tap handler the view neither takes focus nor consumes clicks.
			view.setFocusable(false);
			view.setClickable(false);
		}
		
		return view;
	}

	public void refreshView() {
	}
}
