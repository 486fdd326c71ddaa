/*
 * Builds a single-line search box in a padded frame and turns a submitted query into app state.
 * Enter, D-pad center and the keyboard's search action all lead to handleEvent, which stores the
 * text, passes it as a match filter to the local query manager for the block's feed and fires the
 * block's tap event. refreshView refills the box from the block and can give it focus, and focus
 * changes show or hide the keyboard.
 */
package com.soltatra.app.controllers.blocks;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soltatra.app.AppResource;
import com.soltatra.app.AppViewControllerActivity;
import com.soltatra.app.datasource.local.LocalQueryMgr;
import com.soltatra.app.managers.DictMgr;
import com.soltatra.app.models.blocks.Block;
import com.soltatra.app.models.blocks.SearchBarBlock;
import com.soltatra.app.util.Util;

public class SearchBarController extends BlockViewController {

    AppViewControllerActivity mContext;
    SearchBarBlock mBlock;
    private String currentText;
    private EditText mSearchBox;

    public SearchBarController(Block block) {
        super(block);
        mBlock = (SearchBarBlock) block;
    }

    @Override
    public Class getBlockClass() {
        return SearchBarBlock.class;
    }

    @Override
    public View getViewLayout(AppViewControllerActivity context) {

        mContext = context;

        Drawable searchIcon = context.getResources().getDrawable(android.R.drawable.ic_search_category_default);
        // The icon needs explicit bounds because setCompoundDrawables draws a drawable at its set
        // bounds; an alpha of 100 out of 255 dims it.
        searchIcon.setBounds(0, 0, 36, 36);
        searchIcon.setAlpha(100);
        mSearchBox = new EditText(context);

        mSearchBox.setCompoundDrawables(null, null, searchIcon, null);
        mSearchBox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchBox.setSingleLine();
        mSearchBox.setMaxHeight(getDefaultTextBoxTextHeight());

        mSearchBox.setOnKeyListener(new View.OnKeyListener() {

            @Override
			public boolean onKey(View textBox, int keyCode, KeyEvent event) {
            	if ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
            		return handleEvent( (TextView)textBox );
            	}
            	return false;
            }
        });

        mSearchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View textBox, boolean hasFocus) {
				if (! hasFocus)
					Util.dismissKeyboard(textBox);
				else
					Util.showKeyboard(textBox);
			}});

        mSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textBox, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    return handleEvent(textBox);
                }

                return false;
            }
        });

        FrameLayout layout = new FrameLayout(context);
        // The frame has a fixed height of 100 pixels, and the box inside fills its width at the
        // default text box height.
        layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, 100));
        layout.setPadding(5, 5, 5, 2);

        setLayoutBackground(context, layout, mBlock);

        layout.addView(mSearchBox, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, getDefaultTextBoxHeight()));
        return layout;
    }


    @Override
    public void refreshView() {
        // Each refresh resets the box to the block's text, discarding anything the user typed.
        mSearchBox.setText(mBlock.getText());

        if (! TextUtils.isEmpty(mBlock.getPlaceHolder()) ) {
            mSearchBox.setHint(mBlock.getPlaceHolder());
        }

        if (mBlock.showsKeyboard()) {
            mSearchBox.requestFocus();
            mSearchBox.requestFocusFromTouch();
        }
    }

    // Called on the ENTER or DPAD_CENTER key or on the IME search action
    private boolean handleEvent(TextView textBox) {
		// Empty text is ignored unless the block allows empty input, and false is returned so the
		// key or action is not consumed.
		if (mBlock.isEmptyInputAllowed()  ||  (textBox.getText().length() > 0)) {

			this.currentText = Util.blankIfNull(textBox.getText().toString());
			Util.dismissKeyboard(textBox);

			//
			// Transfer search query to local queryMgr, if applicable
			//
			LocalQueryMgr queryMgr = AppResource.getLocalQueryMgrWithDataSourcePath(mBlock.getFeed());
			if (queryMgr != null) {
                // Old filters are cleared first so only the latest query filters the local data.
                queryMgr.clearQueryFilters();
                queryMgr.addMatchFilter(currentText);
			}

            String resultKey = mBlock.getResultKey();
            // The text is stored and the tap event fired only when empty input is allowed or a
            // result key exists; in both cases the submission counts as handled and true is
            // returned.
            if (mBlock.isEmptyInputAllowed() || (resultKey.length() > 0) ) {
                // save text under the result key
                DictMgr.getInstance().setDictValue(resultKey, currentText);
            	mBlock.handleEvent(mContext, "tap", textBox);
            }

			return true;
		}

    	return false;
    }
}
