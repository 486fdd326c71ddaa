package com.soltatra.app.controllers.blocks;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.soltatra.app.AppResource;
import com.soltatra.app.AppViewControllerActivity;
import com.soltatra.app.datasource.QueryMgr;
import com.soltatra.app.datasource.QueryResults;
import com.soltatra.app.models.blocks.Block;
import com.soltatra.app.models.other.DataSourcePath;
import com.soltatra.app.util.AppImage;
import com.soltatra.app.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows a block: getView builds the block's view and fills it (refresh). The controller is the
 * delegate of the query managers of the data it shows.
 */
public abstract class BlockViewController {
	/** Lets a parent (a pattern layout row) put its cursor back when the block's event runs. */
	public interface EventListener {
		void eventTriggered();
		String getCurrentPosition();
		void setCurrentPosition(int position);
	}

	/** The controller class of each block type; a type not listed is not implemented. */
	private static final HashMap<String, Class<? extends BlockViewController>> CONTROLLERS = new HashMap<String, Class<? extends BlockViewController>>();

	static {
		CONTROLLERS.put("ARImageOverlay", ARImageOverlayController.class);
		CONTROLLERS.put("AdMarvelAd", AdMarvelAdController.class);
		CONTROLLERS.put("Audio", AudioPlayerController.class);
		CONTROLLERS.put("Carousel", CarouselController.class);
		CONTROLLERS.put("CircularCarousel", CircularCarouselController.class);
		CONTROLLERS.put("Container", ContainerController.class);
		CONTROLLERS.put("Empty", EmptyController.class);
		CONTROLLERS.put("FavoriteList", FavoritesListController.class);
		CONTROLLERS.put("Html", HtmlController.class);
		CONTROLLERS.put("ImageGallery", ImageGalleryInterstitialAdController.class);
		CONTROLLERS.put("ImageGallery2", ImageGalleryController2.class);
		CONTROLLERS.put("List", ListController.class);
		CONTROLLERS.put("PatternLayout", PatternLayoutController.class);
		CONTROLLERS.put("RhythmAd", RhythmAdController.class);
		CONTROLLERS.put("SearchBar", SearchBarController.class);
		CONTROLLERS.put("Selector", SelectorController.class);
		CONTROLLERS.put("StaticLayout", StaticLayoutController.class);
		CONTROLLERS.put("TabBar", TabBarController.class);
		CONTROLLERS.put("Tabs", TabsController.class);
		CONTROLLERS.put("ZoomableImage", ZoomableImageController.class);
	}

	protected Block block;
	protected AppViewControllerActivity mContext;
	protected EventListener mEventListener;
	/** The query managers the controller follows, with the results it last showed of each. */
	protected HashMap<QueryMgr, QueryResults> mQueryResultsByQueryMgr = new HashMap<QueryMgr, QueryResults>();
	private View mView;
	private ProgressBar mBusyView;

	public BlockViewController(Block block) {
		this.block = block;
	}

	/** Null for a null block (a selector's missing default). */
	public static BlockViewController getControllerWithBlock(Block block) {
		try {
			Class<? extends BlockViewController> controllerClass = CONTROLLERS.get(block.getType());
			return (controllerClass == null ? UnimplementedController.class : controllerClass).getConstructor(Block.class).newInstance(block);
		} catch (Exception e) {
			return null;
		}
	}

	public Block getBlock() {
		return block;
	}

	public Class getBlockClass() {
		return Block.class;
	}

	/** Builds the block's view in the activity and fills it; null for a block with no view. */
	public View getView(AppViewControllerActivity context) {
		mContext = context;
		View view = mView = getViewLayout(context);
		for (QueryMgr qm : getQueryMgrs()) {
			qm.addDelegate(this);
			mQueryResultsByQueryMgr.put(qm, null);
		}
		refresh();
		return view;
	}

	protected abstract View getViewLayout(AppViewControllerActivity context);

	public abstract void refreshView();

	/** Refreshes the view; it is busy while a query it follows has no results yet (a feed on its way). */
	public void refresh() {
		refreshView();
		boolean busy = false;
		for (QueryMgr qm : mQueryResultsByQueryMgr.keySet())
			busy |= qm.getCurrentQueryResults() == null;
		showBusyView(busy);
	}

	/** The query managers of the data paths the block names. */
	protected ArrayList<QueryMgr> getQueryMgrs() {
		ArrayList<QueryMgr> queryMgrs = new ArrayList<QueryMgr>();
		for (String path : block.getDataSourcePaths()) {
			QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(new DataSourcePath(path));
			if (queryMgr != null)
				queryMgrs.add(queryMgr);
		}
		return queryMgrs;
	}

	/** The controllers of the blocks shown inside this one. */
	public ArrayList<BlockViewController> getSubBlockControllers() {
		return new ArrayList<BlockViewController>();
	}

	public void didFinishAppendWithResults(QueryMgr queryMgr, QueryResults queryResults) {
	}

	public void didFailAppendWithError(QueryMgr queryMgr, String error) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public EventListener getEventListener() {
		return mEventListener;
	}

	public void setEventListener(EventListener listener) {
		mEventListener = listener;
	}

	/** The image the block shows now, for blocks that show one. */
	public Bitmap getCurrentImage() {
		return null;
	}

	Bitmap getBitmapFromLayout(View view) {
		if (view == null || view.getWidth() == 0 || view.getHeight() == 0)
			return null;
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Gives the view the block's background, its image or else its fill colour, and its padding.
	 * Tells whether a background was set.
	 */
	boolean setLayoutBackground(AppViewControllerActivity context, View view, Block block) {
		boolean hasBackground = false;
		String image = block.getBackgroundImage();
		Bitmap bitmap = image == null ? null : AppImage.getImageWithPath(image);
		if (bitmap != null) {
			view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
			hasBackground = true;
		} else if (block.getFillColor() != 0) {
			view.setBackgroundColor(block.getFillColor());
			hasBackground = true;
		}
		if (block.hasPadding())
			view.setPadding(block.getPaddingLeft(), block.getPaddingTop(), block.getPaddingRight(), block.getPaddingBottom());
		return hasBackground;
	}

	/** While busy, a block that shows a data loading indicator has a spinner in its middle. */
	protected void showBusyView(boolean showBusy) {
		if (showBusy && mBusyView == null && block.showsDataLoadingIndicator() && mView instanceof RelativeLayout) {
			mBusyView = new ProgressBar(mContext);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			((RelativeLayout) mView).addView(mBusyView, params);
		}
		if (mBusyView != null)
			mBusyView.setVisibility(showBusy ? View.VISIBLE : View.GONE);
	}

	void showDialog(AppViewControllerActivity context, int id, Dialog dialog) {
		Util.showDialog(context, id, dialog);
	}

	int getDefaultTextBoxHeight() {
		return AppResource.getInstance().getScaledDimension(48);
	}

	int getDefaultTextBoxTextHeight() {
		return AppResource.getInstance().getScaledDimension(40);
	}

	/** The widest a dialog's button may be: the screen width less a margin. */
	public static int getMaxButtonWidth() {
		return AppResource.getInstance().getWidth() - AppResource.getInstance().getScaledDimension(40);
	}
}
