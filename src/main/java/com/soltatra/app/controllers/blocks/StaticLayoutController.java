/*
 * Lays out child blocks inside one full-size RelativeLayout, each placed by a StaticLayoutSetting
 * that gives a cell size, up to four edge offsets and the id of the block to show. getViewLayout
 * walks the settings in order and turns each one's size and offsets into
 * RelativeLayout.LayoutParams. It then looks the block up in AppResource, builds a controller for
 * it and adds that controller's view. refreshView later refreshes each child controller kept from
 * that pass, so getViewLayout must run first, because the child list is created there.
 */
package com.soltatra.app.controllers.blocks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.soltatra.app.AppResource;
import com.soltatra.app.AppViewControllerActivity;
import com.soltatra.app.models.blocks.Block;
import com.soltatra.app.models.blocks.StaticLayoutBlock;
import com.soltatra.app.models.other.settings.Setting;
import com.soltatra.app.models.other.settings.StaticLayoutSetting;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StaticLayoutController extends BlockViewController {
	private RelativeLayout mRelative;
	private List<Setting> mSettingsList;
	/**
	 * Holds child controllers in the order their views were added; only settings whose block and
	 * controller were both found get an entry, and refreshView walks this list.
	 */
	private List<BlockViewController> mBlockViewControllerList;
	private AppViewControllerActivity mContext;
	
	/**
	 * Settings are read once from the block here; getViewLayout casts each one to
	 * StaticLayoutSetting, so any other setting type fails there with a ClassCastException.
	 */
	public StaticLayoutController (Block aBlock) {
		super(aBlock);
		mSettingsList = aBlock.getSettings();
	}
	
	@Override
	public StaticLayoutBlock getBlock() {
		return (StaticLayoutBlock) block;
	}

	@Override
	public void refreshView() {	
		// Only the child controllers are refreshed; the RelativeLayout is not rebuilt, so cell
		// sizes and offsets stay as they were when getViewLayout ran.
		for(BlockViewController controller : mBlockViewControllerList)
			controller.refresh();
	}
	
	@Override
	protected View getViewLayout(AppViewControllerActivity context)	{
		mContext = context;
		mBlockViewControllerList = new ArrayList<BlockViewController>();
		// The root fills its parent in both directions; each child is then placed inside it by its
		// own rules.
		ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		mRelative =  new RelativeLayout(mContext);
		mRelative.setLayoutParams(lParams);
		
		//Add the Sub Views
		Iterator<Setting> iter = mSettingsList.iterator();
		while(iter.hasNext())
		{
			// A value of -1 marks a setting as unset throughout. An unset width or height becomes
			// FILL_PARENT: for example, width 120 with height -1 gives a cell 120 wide that fills
			// the parent's height.
			StaticLayoutSetting temp = (StaticLayoutSetting) iter.next();
			//Determine the Cell Size
			RelativeLayout.LayoutParams margins ;
			
			//Create the Auto width and height
			if(temp.cellWidth() == -1 && temp.cellHeight() == -1)
				margins = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
			else if(temp.cellWidth() != -1 && temp.cellHeight() == -1)
				margins = new RelativeLayout.LayoutParams(temp.cellWidth(),ViewGroup.LayoutParams.FILL_PARENT);
			else if(temp.cellWidth() == -1 && temp.cellHeight() != -1)
				margins = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,temp.cellHeight());
			else
				margins = new RelativeLayout.LayoutParams(temp.cellWidth(),temp.cellHeight());
		
			//Determine if there is any offset
			//None
			if(temp.topOffset() == -1 && temp.leftOffset() == -1 && temp.rightOffset() == -1 && temp.bottomOffset() == -1)
				margins.addRule(RelativeLayout.CENTER_IN_PARENT);
			//Top
			else if(temp.topOffset() != -1 && temp.leftOffset() == -1 && temp.rightOffset() == -1 && temp.bottomOffset() == -1)
			{
				// With one offset set, the cell sticks to that edge and is centred along it, and
				// only that side gets a margin: for example, top 20 alone gives ALIGN_PARENT_TOP,
				// CENTER_HORIZONTAL and a top margin of 20. With no offsets at all the cell is
				// centred in the parent.
				margins.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				margins.addRule(RelativeLayout.CENTER_HORIZONTAL);
				margins.setMargins(0, temp.topOffset(), 0, 0);
			}
			//Left
			else if(temp.topOffset() == -1 && temp.leftOffset() != -1 && temp.rightOffset() == -1 && temp.bottomOffset() == -1)
			{
				margins.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				margins.addRule(RelativeLayout.CENTER_VERTICAL);
				margins.setMargins(temp.leftOffset(), 0, 0, 0);
			}
			//Right
			else if(temp.topOffset() == -1 && temp.leftOffset() == -1 && temp.rightOffset() != -1 && temp.bottomOffset() == -1)
			{
				margins.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				margins.addRule(RelativeLayout.CENTER_VERTICAL);
				margins.setMargins(0, 0, temp.rightOffset(), 0);
			}
			//Bottom
			else if(temp.topOffset() == -1 && temp.leftOffset() == -1 && temp.rightOffset() == -1 && temp.bottomOffset() != -1)
			{
				margins.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				margins.addRule(RelativeLayout.CENTER_HORIZONTAL);
				margins.setMargins(0, 0, 0, temp.bottomOffset());
			}
			//Top Left
			else if(temp.topOffset() != -1 && temp.leftOffset() != -1 && temp.rightOffset() == -1 && temp.bottomOffset() == -1)
			{
				// Two adjacent offsets pin the cell into that corner, and each set offset becomes
				// the margin from its own edge.
				margins.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				margins.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				margins.setMargins(temp.leftOffset(), temp.topOffset(),0,0);
			}
			//Top Right
			else if(temp.topOffset() != -1 && temp.leftOffset() == -1 && temp.rightOffset() != -1 && temp.bottomOffset() == -1)
			{
				margins.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				margins.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				margins.setMargins(0, temp.topOffset(), temp.rightOffset(), 0);				
			}
			//Bottom Right
			else if(temp.topOffset() == -1 && temp.leftOffset() == -1 && temp.rightOffset() != -1 && temp.bottomOffset() != -1)
			{
				margins.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				margins.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				margins.setMargins(0, 0, temp.rightOffset(), temp.bottomOffset());
			}
			//Bottom Left
			else if(temp.topOffset() == -1 && temp.leftOffset() != -1 && temp.rightOffset() == -1 && temp.bottomOffset() != -1)
			{
				margins.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				margins.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				margins.setMargins(temp.leftOffset(), 0, 0, temp.bottomOffset());
			}
			//Top Right Left
			else if(temp.topOffset() != -1 && temp.leftOffset() != -1 && temp.rightOffset() != -1 && temp.bottomOffset() == -1)
			{
				// When left and right are both set, the cell is aligned to both side edges with
				// those margins, and the third offset pins it to the top or bottom.
				margins.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				margins.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				margins.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				margins.setMargins(temp.leftOffset(), temp.topOffset(), temp.rightOffset(), 0);
			}
			//Bottom Right Left
			else if(temp.topOffset() == -1 && temp.leftOffset() != -1 && temp.rightOffset() != -1 && temp.bottomOffset() != -1)
			{
				margins.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				margins.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				margins.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				margins.setMargins(temp.leftOffset(), 0, temp.rightOffset(), temp.bottomOffset());
			}
			//Middle Right Left
			else if(temp.topOffset() == -1 && temp.leftOffset() != -1 && temp.rightOffset() != -1 && temp.bottomOffset() == -1)
			{
				// Left and right alone align the cell to both sides and centre it vertically. Any
				// combination not matched above, such as top and bottom only or all four, gets no
				// alignment rule and passes the four offset values straight to setMargins.
				margins.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				margins.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				margins.addRule(RelativeLayout.CENTER_VERTICAL);
				margins.setMargins(temp.leftOffset(), 0, temp.rightOffset(), 0);
			}
			else
				//Everything
				margins.setMargins(temp.leftOffset(), temp.topOffset(), temp.rightOffset(), temp.bottomOffset());
						
			// The child block is found by id in the shared AppResource. If the block or a
			// controller for it is missing, the setting is skipped without error.
			Block block = AppResource.getInstance().getBlockWithID(temp.getBlockId());
			if(block != null)
			{
				BlockViewController bvc = BlockViewController.getControllerWithBlock(block);
				if(bvc != null)
				{
					bvc.setEventListener(mEventListener);
					// RelativeLayout draws children in the order they are added, so where cells
					// overlap, a later setting covers an earlier one.
					mRelative.addView(bvc.getView(context), margins);
					mBlockViewControllerList.add(bvc);
				}
			}
		}
		return mRelative;
	}

	/**
	 * Returns the list cached in the constructor itself, not a copy.
	 */
	protected List<Setting> getSettings() {	
		return mSettingsList;
	}
}
