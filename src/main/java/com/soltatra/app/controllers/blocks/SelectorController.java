/*
 * Shows one of several child blocks inside a full-size RelativeLayout, choosing it by matching the
 * block's match expression against each setting's match value. getViewLayout creates the container
 * that refreshView requires. refreshView then adds the view of the first matching child, or of the
 * default block when none matches, and passes on this controller's event listener.
 */
package com.soltatra.app.controllers.blocks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.soltatra.app.AppResource;
import com.soltatra.app.AppViewControllerActivity;
import com.soltatra.app.models.blocks.Block;
import com.soltatra.app.models.blocks.SelectorBlock;
import com.soltatra.app.models.other.settings.SelectorSetting;
import com.soltatra.app.models.other.settings.Setting;

import java.util.List;

public class SelectorController extends BlockViewController {


    private AppViewControllerActivity mContext;
    private RelativeLayout mRelative;
    private SelectorBlock mBlock;
    private List<Setting> mSettingList;


    public SelectorController(Block block) {
        super(block);
        mBlock = (SelectorBlock) block;
        mSettingList = block.getSettings();
    }
    
    @Override
    public SelectorBlock getBlock() {
        return mBlock;
    }

    @Override
    public void refreshView() {

        if (mRelative == null)
            return;

        for (Setting setting : mSettingList) {
            SelectorSetting temp = (SelectorSetting) setting;
            // Settings are checked in list order and the first whose value equals the expression
            // wins; the method returns right after adding it so the default block is not added as
            // well.
            if (mBlock.getMatchExpression().equals(temp.getMatchValue())) {
                Block block = AppResource.getInstance().getBlockWithID(temp.getBlockID());
                if (block != null) {
                    BlockViewController controller = getControllerWithBlock(block);
                    if (controller != null) {
	                    controller.setEventListener(mEventListener);
	                    RelativeLayout.LayoutParams margins = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
	                    // Block padding becomes the child's margins, so the child fills the
	                    // container inside the padding.
	                    margins.setMargins(mBlock.getPaddingLeft(), mBlock.getPaddingTop(), mBlock.getPaddingRight(), mBlock.getPaddingBottom());
	                    mRelative.addView(controller.getView(mContext), margins);
	                    return;
                    }
                }
            }
        }

        // No setting matched, so the default block is used; it is stored in this.block, while
        // getBlock keeps returning the selector block held in mBlock.
        this.block = AppResource.getInstance().getBlockWithID(mBlock.getdefaultBlock());
        BlockViewController controller = getControllerWithBlock(block);
        if (controller != null) {
            controller.setEventListener(mEventListener);
            RelativeLayout.LayoutParams margins = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            margins.setMargins(mBlock.getPaddingLeft(), mBlock.getPaddingTop(), mBlock.getPaddingRight(), mBlock.getPaddingBottom());
            mRelative.addView(controller.getView(mContext), margins);
        }

    }

    @Override
    protected View getViewLayout(AppViewControllerActivity context) {
        mContext = context;
        ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        mRelative = new RelativeLayout(mContext);
        mRelative.setLayoutParams(lParams);
        return mRelative;
    }

}
