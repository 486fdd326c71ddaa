/*
 * Builds a bar of image tab buttons on a TabHost whose content frame is hidden, so only the
 * indicators show, and selecting one fires the chosen setting's "select" event. getViewLayout adds
 * the tabs once to sum the scaled image widths and works out the button spacing. It then clears
 * the tabs and re-adds the same indicator views with a transparent divider of that width. The bar
 * goes into an inflated scroll layout when an edge image is set and the spacing is non-negative;
 * otherwise it goes into a frame or an aligned linear layout. mInitialTabChange lets selections
 * made by code pass the change listener without firing handleSelect.
 */
package com.soltatra.app.controllers.blocks;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.soltatra.app.AppResource;
import com.soltatra.app.AppViewControllerActivity;
import com.soltatra.app.R;
import com.soltatra.app.managers.TrackingMgr;
import com.soltatra.app.models.blocks.Block;
import com.soltatra.app.models.blocks.TabBarBlock;
import com.soltatra.app.models.other.DataSourcePath;
import com.soltatra.app.models.other.settings.Setting;
import com.soltatra.app.models.other.settings.TabBarSetting;
import com.soltatra.app.util.AppImage;
import com.soltatra.app.util.Util;
import com.soltatra.app.views.BadgeView;
import com.soltatra.app.views.ESHorizontalScrollView;

import java.util.LinkedList;

public class TabBarController extends BlockViewController {
	protected TabHost tabHost;
	/**
	 * One factory serves every tab. Tab tags are the decimal tab indexes, so the listeners parse
	 * them back into positions in the block's settings.
	 */
	private TabHost.TabContentFactory tabContentFactory = new TabHost.TabContentFactory() {
		@Override
		public View createTabContent(String tag) {
			// Only the indicators are shown; each tab's content is an empty View in a gone layout.
			return new View(mContext);
		}
	};
	protected TabHost.OnTabChangeListener tabChangeListener;
	/**
	 * Zero-based index of the selected tab; the click listener compares a clicked tab against it
	 * to tell a reselect from a switch.
	 */
	protected int mCurrentSelectedTab;
	protected AppViewControllerActivity mContext;
	protected View.OnClickListener onClickListener;
	/**
	 * While this is true, the next onTabChanged call is swallowed and only clears the flag, so
	 * selections made by code do not run handleSelect.
	 */
	protected boolean mInitialTabChange = true;

	private TabBarBlock mBlock;
	
	public TabBarController(Block aBlock) {
		super(aBlock);
		mBlock = (TabBarBlock)aBlock;
	}

	@Override
	public View getViewLayout(AppViewControllerActivity context) {

		// create new TabHost
		mContext = context;
		tabHost = new TabHost(mContext);
		// TabHost.setup() looks up its children by framework ids, so the widget and content frame
		// must carry android.R.id.tabs and android.R.id.tabcontent and be added before setup()
		// runs.
		tabHost.setId(android.R.id.tabhost);
		tabHost.setOnTabChangedListener(getTabChangeListener());
		
		// create TabWidget to hold the tabs
		TabWidget tabWidget = new TabWidget(mContext);
		tabWidget.setId(android.R.id.tabs);
		tabWidget.setGravity(Gravity.CENTER_VERTICAL);
		tabWidget.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		// add TabWidget to parent TabHost
		tabHost.addView(tabWidget);
		tabWidget.setOrientation(mBlock.getOrientation());
		tabWidget.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

		// this holds the content of the tabs
		FrameLayout contentLayout = new FrameLayout(mContext);
		contentLayout.setId(android.R.id.tabcontent);
		// Hidden so the content frame takes no space and the host shows only the indicator row.
		contentLayout.setVisibility(View.GONE);
		tabHost.addView(contentLayout);

		// REQUIRED: call setup() to initialize the tabHost
		tabHost.setup();
		
		int index = 0;
		int totalWidth = 0;
		LinkedList<View> imageViewList = new LinkedList<View>();
		for (Setting setting : mBlock.getSettings()) {
			TabBarSetting tabBarSetting = (TabBarSetting)setting;

			//prepare selected state tab bar button
			Bitmap normalBitmap = AppImage.getImageWithPath(tabBarSetting.getImage());
			Drawable drawable;
			if (normalBitmap == null) {
				drawable = new ColorDrawable(Color.TRANSPARENT);
			} else {
				// Only tabs with an image add to totalWidth, measured after scaling to the bar
				// height; a tab without an image becomes a transparent button that adds nothing to
				// the sum.
				normalBitmap = getBitmapScaled(normalBitmap);
				totalWidth += normalBitmap.getWidth();

				Bitmap selectedBitmap = AppImage.getImageWithPath(tabBarSetting.getSelectedImage());
				if (selectedBitmap == null) {	//No image -- use default selection
					drawable = AppImage.getStateListDrawable(context, normalBitmap, tabBarSetting.getImage());
					normalBitmap.recycle();
				} else {
					selectedBitmap = getBitmapScaled(selectedBitmap);
					BitmapDrawable selectedDrawable = new BitmapDrawable(context.getResources(), selectedBitmap);
					// When a selected image exists, the same drawable is passed for both of the
					// selected-state entries of the state list.
					drawable = AppImage.getStateListDrawable(context, new BitmapDrawable(context.getResources(), normalBitmap), selectedDrawable, selectedDrawable);
				}
			}
			
			//create button image view
			ImageView tabImage = new ImageView(context);
			tabImage.setImageDrawable(drawable);
			tabImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
			tabImage.setScaleType(ImageView.ScaleType.CENTER);
			View tabButtonView = tabImage;
			
			//add badge to tab button
			DataSourcePath badgeDataSourcePath = tabBarSetting.getBadgeDataSourcePath();
			if (badgeDataSourcePath != null) {
				BadgeView badgeView = new BadgeView(context, badgeDataSourcePath, tabBarSetting.getBadgeFormatExpression(), tabBarSetting.getBadgeFontSpec(), tabBarSetting.getBadgeBackgroundImage());
				badgeView.setBadgeMargin(tabBarSetting.getBadgePositionLeft(), tabBarSetting.getBadgePositionTop(),
						tabBarSetting.getBadgePositionRight(), tabBarSetting.getBadgePositionBottom());
				FrameLayout frameLayout = new FrameLayout(context);
				// The frame takes the scaled image width when there is an image, so the badge is
				// laid out over a box as wide as the button image.
				frameLayout.setLayoutParams(new ViewGroup.LayoutParams(normalBitmap != null ? normalBitmap.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
				frameLayout.addView(tabImage);
				frameLayout.addView(badgeView);
				tabButtonView = frameLayout;
			}
			
			imageViewList.add(tabButtonView);
			// These tabs are recreated below, so the automatic selection of tab 0 on the first
			// addTab is swallowed here.
			tabHost.addTab(tabHost.newTabSpec(Integer.toString(index++)).setIndicator(tabButtonView).setContent(tabContentFactory));
		}
		
		float widthToSpread;
		int buttonSpacing = mBlock.getButtonSpacing();
		TabBarBlock tabBarBlock = (TabBarBlock)block;
	    ViewGroup layout;
		// The scroll layout is used only when there is at least one edge image and the spacing is
		// non-negative; a negative spacing always takes the branch below.
		if ((tabBarBlock.getLeftImage() != null || tabBarBlock.getRightImage() != null) && (buttonSpacing >= 0)) {
			layout = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.tabbar_scrollview_layout, null);
			initScrollView(layout, totalWidth);
		} else {
			// Left alignment uses a FrameLayout, which keeps the host at the start; any other
			// alignment is applied through LinearLayout gravity.
			if (tabBarBlock.getAlignment() == Gravity.LEFT) {
				layout = new FrameLayout(context);
			} else {
				layout = new LinearLayout(context);
				((LinearLayout)layout).setGravity(tabBarBlock.getAlignment());
			}
			layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			// One gap before, between and after each button, and the margin on either side, e.g.
			// totalWidth 300, 4 tabs, spacing 10, margin 5 gives 300 + 5 × 10 + 2 × 5 = 360.
			layout.addView(tabHost, new ViewGroup.LayoutParams(buttonSpacing < 0 ? ViewGroup.LayoutParams.FILL_PARENT : totalWidth + (index + 1) * buttonSpacing + 2 * mBlock.getHorizontalMargin(), ViewGroup.LayoutParams.FILL_PARENT));

			//If button spacing is negative, set the spacing and width of the divider here
			if (buttonSpacing < 0) {
				// Before the first layout pass getWidth() returns 0, so the app width from
				// AppResource is used instead. For example, width 480, horizontal margin 10 and
				// images totalling 300 leave 160, spread over 4 tabs as 160 / 5 = 32 per gap.
				// Images wider than the space give a spacing of 0.
				widthToSpread = ((tabHost.getWidth() == 0 ? AppResource.getInstance().getWidth() : tabHost.getWidth()) - mBlock.getHorizontalMargin() * 2) - totalWidth;
				buttonSpacing = Math.max((int)(widthToSpread / (index + 1)), 0);
				// The widget is stretched to the host so the computed gaps spread the buttons
				// across the full width.
				tabHost.getTabWidget().getLayoutParams().width = ViewGroup.LayoutParams.FILL_PARENT;
			}
		}
		
		//Remove the current tabs and recreate them with the final spacing
		tabHost.clearAllTabs();
		ShapeDrawable alphaDivider = new ShapeDrawable(new RectShape());
		alphaDivider.setIntrinsicWidth(buttonSpacing);
		alphaDivider.setAlpha(0);
		// A fully transparent divider whose intrinsic width is the spacing leaves an empty gap of
		// exactly buttonSpacing between neighbouring buttons.
		tabHost.getTabWidget().setDividerDrawable(alphaDivider);
		index = 0;
		mInitialTabChange = true;
		for (View view: imageViewList) {
			// When no button is preselected (0), the flag is cleared, so TabHost's automatic
			// selection of tab 0 on the first addTab runs handleSelect. Otherwise that selection
			// is swallowed and the choice is left to refreshView.
			if (mBlock.getSelectedButton() == 0)
				mInitialTabChange = false;
			tabHost.addTab(tabHost.newTabSpec(Integer.toString(index++)).setIndicator(view).setContent(tabContentFactory));
		}
		// Each side gets padding of margin plus one spacing, which supplies the outer gaps the
		// dividers do not cover; for example, margin 5 and spacing 32 give 37 on the left and
		// right.
		tabHost.setPadding(mBlock.getHorizontalMargin() + buttonSpacing, mBlock.getVerticalMargin(),
				mBlock.getHorizontalMargin() + buttonSpacing, mBlock.getVerticalMargin());

		setLayoutBackground(context, layout, mBlock);
		return layout;
	}
	
	private void initScrollView(ViewGroup layout, int totalWidth) {
		TabBarBlock tabBarBlock = (TabBarBlock)block;
		// The inflated layout must contain tabbar_scrollview, tabbar_left_image and
		// tabbar_right_image. The host is added to the scroll view, which is also given the summed
		// image width.
		ESHorizontalScrollView scrollView = (ESHorizontalScrollView)layout.findViewById(R.id.tabbar_scrollview);
		scrollView.addView(tabHost);
		scrollView.setPadding(tabBarBlock.getLeftImageMargin(), 0, tabBarBlock.getRightImageMargin(), 0);
		scrollView.setTotalWidth(totalWidth);

		String imagePath = tabBarBlock.getLeftImage();
		// Each edge image view is registered with the scroll view only when its path is set; a
		// side with no path leaves its view as inflated.
		if (imagePath != null) {
			ImageView imageView = (ImageView)layout.findViewById(R.id.tabbar_left_image);
			scrollView.setLeftImageView(imageView);
			setEdgeImage(layout, imagePath, imageView);
		}
		imagePath = tabBarBlock.getRightImage();
		if (imagePath != null) {
			ImageView imageView = (ImageView)layout.findViewById(R.id.tabbar_right_image);
			scrollView.setRightImageView(imageView);
			setEdgeImage(layout, imagePath, imageView);
		}
	}
	
	private void setEdgeImage(ViewGroup layout, String path, ImageView imageView) {
		Bitmap image = AppImage.getImageWithPath(path);
		// A path that fails to load leaves the view unchanged.
		if (image != null)
			imageView.setImageBitmap(image);
	}
	
	private Bitmap getBitmapScaled(Bitmap originalBitmap) {
		Bitmap scaledBitmap;
		// Only images taller than the block are scaled down, keeping their aspect ratio: height 40
		// on a 60×80 image gives a factor of 0.5 and a 30×40 bitmap. A block height of 0 is always
		// below the image height, so it enters this branch and scales to the default height.
		if (mBlock.getHeight() < originalBitmap.getHeight()) {
			int height = mBlock.getHeight();
			if (height == 0)
				height = mBlock.getDefaultHeight();
			float scaleFactor = (float)height / (float)originalBitmap.getHeight();
			int width = (int)(scaleFactor * originalBitmap.getWidth());
			scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, width, height, false);
		} else {
			// Images no taller than the block come back as an immutable ARGB_8888 copy at their
			// own size.
			scaledBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, false);
		}
		return scaledBitmap;
	}
	
	
	public void refreshView() {
		// The selected button is one-based, with 0 meaning none, so the logged index is one less
		// and is -1 when nothing is preselected.
		TrackingMgr.getInstance().logTab((TabBarBlock)block, mContext.getReportingName(), mBlock.getSelectedButton() - 1);
		if (mBlock.getSelectedButton() != 0) {
			// Setting the flag swallows the change callback from this setCurrentTab. It is cleared
			// afterwards because no callback arrives if the tab was already current. With no
			// preselection, tab 0 is selected with the flag left as it was.
			mInitialTabChange = true;
			mCurrentSelectedTab = mBlock.getSelectedButton() - 1;
			tabHost.setCurrentTab(mCurrentSelectedTab);
		} else {
			mCurrentSelectedTab = 0;
			tabHost.setCurrentTab(mCurrentSelectedTab);
		}
		// With reselect on, the current tab view is tagged with its index, and if its setting
		// handles "select" it gets the click listener that fires select again on a repeat tap.
		if (mBlock.selectedButtonReselects()) {
    		View view = tabHost.getCurrentTabView();
			view.setTag(mCurrentSelectedTab);
			setOnClickListener(view, mCurrentSelectedTab);
		}
		mInitialTabChange = false;
	}
	
	protected TabHost.OnTabChangeListener getTabChangeListener() {
		if (tabChangeListener == null) {
			tabChangeListener = new TabHost.OnTabChangeListener() {

				@Override
				public void onTabChanged(String tabId) {
					if (mInitialTabChange)
						mInitialTabChange = false;
					else {
						if (mBlock.selectedButtonReselects()) {
							View view = tabHost.getCurrentTabView();
							// Tab ids are the decimal indexes given in getViewLayout, so parsing
							// one yields the setting position. A view is tagged and given the
							// click listener only the first time it becomes current, and the tag
							// marks it as already set up.
							mCurrentSelectedTab = Integer.parseInt(tabId);
							if (view.getTag() == null) {
								view.setTag(mCurrentSelectedTab);
								setOnClickListener(view, mCurrentSelectedTab);
							}
						}
						int tabIndex = Integer.parseInt(tabId);
						handleSelect(tabIndex);
					}
				}
			};
		}
		return tabChangeListener;
	}

	
	protected View.OnClickListener getOnClickListener() {
		if (onClickListener == null) {
			// Once set on a view, this listener replaces the TabWidget's own click handling for
			// it, so a tap on a tab that is not current must switch through setCurrentTab, which
			// then runs the change listener.
			onClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The tag is the Integer stored by refreshView or the change listener; in both
					// places the tag is set before this listener is attached.
					int clickedTab = (Integer)v.getTag();
					if (mCurrentSelectedTab == clickedTab)
						handleSelect(clickedTab);
					else
						tabHost.setCurrentTab(clickedTab);
				}
			};
		}
		return onClickListener;
	}
	
	protected void handleSelect(int tabIndex) {
		TrackingMgr.getInstance().logTab(mBlock, mContext.getReportingName(), tabIndex);
		// tabIndex indexes the block's settings directly; this works because getViewLayout adds
		// one tab per setting, in the same order.
		TabBarSetting setting = (TabBarSetting)mBlock.getSettings().get(tabIndex);
		if (mBlock.vibrateOnSelect())
			Util.vibrate(mContext);
		// The event source is the current tab's indicator view, which is the badge frame when the
		// tab has a badge.
		setting.handleEvent(mContext,"select", tabHost.getCurrentTabView());
	}
	
	protected void setOnClickListener(View view, int tabIndex) {
		TabBarSetting setting = (TabBarSetting)mBlock.getSettings().get(tabIndex);
		// Tabs whose setting has no "select" handler keep the widget's default click behaviour.
		if (setting.handlesEvent("select"))
			view.setOnClickListener(getOnClickListener());
	}
}
