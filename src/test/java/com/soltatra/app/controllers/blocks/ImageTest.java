/*
 * Each test builds a small app with TestApp.start: a local source img5 whose table t holds one row
 * per image (img, and a title A, B, C… by position), one block with id 1 of the type under test,
 * and a single view holding that block. The block's tap script launches an activity named after
 * the title at the row it ran at, so launched() tells which row a tap or click reached. The tests
 * then drive the block's view through Robolectric shadows: clicks, flings, looper idling and
 * polling with waitFor, checking images, captions, adapter positions, ads and image snapshots.
 */
package com.soltatra.app.controllers.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.admarvel.android.ads.AdMarvelAd;
import com.soltatra.app.AppResource;
import com.soltatra.app.AppViewControllerActivity;
import com.soltatra.app.R;
import com.soltatra.app.TestApp;
import com.soltatra.app.datasource.QueryResults;
import com.soltatra.app.managers.DictMgr;
import com.soltatra.app.models.other.DataSourcePath;
import com.soltatra.app.other.circularcarousel.Carousel;
import com.soltatra.app.util.ImageCache;
import com.soltatra.app.util.Util;
import com.soltatra.app.views.ESImageView;
import com.soltatra.app.views.ImageGalleryView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/** Image loading, the gallery, flipper, carousel, circular carousel and zoomable image blocks, and image_snapshot. */
@RunWith(RobolectricTestRunner.class)
public class ImageTest {
	/**
	 * The tap target expands {img5.t.title} at the row the event ran at, so a tap on the row
	 * titled C launches ".C". snap saves block 1's image and stores its path under the dictionary
	 * key snap5. snapNone names block 99, which no app here defines, and the snapshot test expects
	 * it to end in the failure event. saved and failed are the methods of the app's
	 * imageSaveSuccess and imageSaveFailure events.
	 */
	static final String JSON = "{\"scripts\": {\"tap\": [{\"action\": \"app_launch\", \"identifier\": \"com.example/.{img5.t.title}\"}],"
			+ "\"snap\": [{\"action\": \"image_snapshot\", \"block\": \"1\", \"imageLocationKey\": \"snap5\"}],"
			+ "\"snapNone\": [{\"action\": \"image_snapshot\", \"block\": \"99\"}],"
			+ "\"saved\": [{\"action\": \"app_launch\", \"identifier\": \"com.example/.Saved\"}],"
			+ "\"failed\": [{\"action\": \"app_launch\", \"identifier\": \"com.example/.Failed\"}]}}";
	/**
	 * The tag is left open: each test appends its own attributes and closes it with ">", and
	 * start() then adds the block's events and "</block>".
	 */
	static final String GALLERY = "<block id='1' type='ImageGallery' feed='img5.t' image='{img5.t.img}' ";
	static final String CAROUSEL = "<block id='1' type='Carousel' dataSource='img5.t' imageSource='{img5.t.img}' looping='true' ";

	/**
	 * Row i gets img images[i] and the title 'A' + i, so three images give rows A, B and C. The
	 * rows are written as img5.json in the documents folder, where the local source img5 reads
	 * them.
	 */
	static AppViewControllerActivity start(String block, String... images) throws Exception {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < images.length; i++)
			rows.append(i == 0 ? "" : ",").append("{\"img\": \"" + images[i] + "\", \"title\": \"" + (char) ('A' + i) + "\"}");
		return TestApp.start("<app><event name='imageSaveSuccess' method='saved'/><event name='imageSaveFailure' method='failed'/>"
				+ "<dataSource id='img5'><table name='t'><field name='img'/><field name='title'/></table></dataSource>" + block
				+ "<event name='tap' method='tap'/><event name='snap' method='snap'/><event name='snapNone' method='snapNone'/></block>"
				+ "<view id='v'><segment anchor='middle'><block id='1'/></segment></view></app>", JSON, "img5.json", "{\"t\": [" + rows + "]}");
	}

	/**
	 * The default table has four rows, A to D, with these image strings in this order; tests that
	 * pass no images rely on this layout.
	 */
	static AppViewControllerActivity start(String block) throws Exception {
		return start(block, "es_loading.png", "default_loading_image", "none.png", "es_loading.png");
	}

	static View block(AppViewControllerActivity activity) {
		// The content frame's first child is the single view, and that view's first child is block
		// 1's view, because the app's only segment holds only that block.
		return ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	/** The class a tap or save script launched last (".B" for the row titled B), or null. */
	static String launched(AppViewControllerActivity activity) {
		// getNextStartedActivity takes the oldest launch not yet read off Robolectric's queue, so
		// each launch is returned once and a second call with no new launch gives null.
		Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getShortClassName();
	}

	/**
	 * The condition is checked once and then at most 100 more times, 50 ms apart, with the main
	 * looper run between checks, so about 5 s at most before the assertion fails.
	 */
	static void waitFor(BooleanSupplier condition) throws Exception {
		boolean met = condition.getAsBoolean();
		for (int i = 0; i < 100 && !met; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			met = condition.getAsBoolean();
		}
		assertTrue(met);
	}

	static boolean isPlaceholder(ImageView view) {
		// Robolectric records which resource a drawable was built from; a match with
		// image_placeholder means the image didn't load.
		return Shadows.shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.image_placeholder;
	}

	@Test
	public void imagesLoadFromAssetDrawableFileAndUrlAndTheCacheAnswersOnTheBus() throws Exception {
		HashMap<String, String> bodies = new HashMap<String, String>();
		bodies.put("/p.png", "png");
		bodies.put("/q.png", "png");
		String url = TestApp.serve(bodies);
		AppViewControllerActivity activity = start("<block id='1' type='CircularCarousel' dataSource='img5.t' image='{img5.t.img}'>", "es_loading.png",
				"default_loading_image", AppResource.getDocumentsPathForFile("img5.json"), url + "/p.png", url + "/none.png", "none.png");
		Carousel carousel = (Carousel) activity.findViewById(R.id.carousel_circular);
		// Children 3 and 4 are the two URL images, the last to finish, since they load over HTTP.
		waitFor(() -> ((ImageView) carousel.getChildAt(3)).getDrawable() != null && ((ImageView) carousel.getChildAt(4)).getDrawable() != null);
		// Under legacy graphics any existing file decodes, the JSON file included.
		for (int i = 0; i < 6; i++)
			assertEquals(i >= 4, isPlaceholder((ImageView) carousel.getChildAt(i)));

		// The tag is set to the image URL first; the cache's answer on the "bus5" channel is
		// expected to reach only a view tagged with that URL.
		ESImageView view = (ESImageView) carousel.getChildAt(0);
		view.setTag(url + "/q.png");
		ImageCache.openCache("bus5", activity);
		Bitmap before = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// False means the image isn't cached yet and is being fetched; the view keeps its old
		// bitmap until the answer arrives.
		assertFalse(ImageCache.setImage("bus5", view, url + "/q.png"));
		waitFor(() -> ((BitmapDrawable) view.getDrawable()).getBitmap() != before);
		// After the fetch the same URL is in the cache, so setImage now returns true.
		assertTrue(ImageCache.setImage("bus5", view, url + "/q.png"));
	}

	@Test
	public void galleryShowsCaptionsAndTapRunsAtThatRow() throws Exception {
		// In captionFont the third part, #FF00FF00, is the colour the caption text gets, while
		// captionBackgroundColor fills the caption's GradientDrawable.
		AppViewControllerActivity activity = start(GALLERY + "hasCaptions='true' caption='{img5.t.title}' captionPosition='Bottom'"
				+ " captionFont='Arial,12,#FF00FF00,bold' captionBackgroundColor='#FF0000FF'>");
		ImageGalleryView gallery = (ImageGalleryView) block(activity);
		// Child 1 is the cell for row 1, titled B.
		TextView caption = (TextView) gallery.getChildAt(1).findViewById(R.id.image_gallery_textview_bottom);
		assertEquals("B", caption.getText().toString());
		assertEquals(0xFF00FF00, caption.getCurrentTextColor());
		assertEquals(0xFF0000FF, ((GradientDrawable) caption.getBackground()).getColor().getDefaultColor());
		// Clicking position 1 runs tap at row B, so the title expands to B and ".B" is launched.
		gallery.performItemClick(gallery.getChildAt(1), 1, 1);
		assertEquals(".B", launched(activity));
	}

	/**
	 * A down, a move halfway and an up 20 ms apart at y 100; fromX above toX swipes to the left.
	 */
	static void fling(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void flipperFlingShowsTheNextAndPreviousImageAndCaption() throws Exception {
		// Replacing the type with ImageGallery2 makes block 1 a ViewFlipper over the same rows.
		ViewFlipper flipper = (ViewFlipper) block(start(GALLERY.replace("ImageGallery", "ImageGallery2")
				+ "hasCaptions='true' caption='{img5.t.title}' captionPosition='Top'>"));
		// A right-to-left swipe moves to child 1, the cell for row B, whose image view is tagged
		// with row B's image string.
		fling(flipper, 300, 100);
		assertEquals(1, flipper.getDisplayedChild());
		assertNotNull(flipper.getCurrentView().findViewWithTag("default_loading_image"));
		assertEquals("B", ((TextView) flipper.getCurrentView().findViewById(R.id.image_gallery_textview_top)).getText().toString());
		fling(flipper, 100, 300);
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals("A", ((TextView) flipper.getCurrentView().findViewById(R.id.image_gallery_textview_top)).getText().toString());
	}

	@Test
	public void loopingCarouselClickMapsToTheRowAndAlignsLeft() throws Exception {
		// alignment 3 with an 80-wide image and 5 spacing is expected to shift the gallery left by
		// 320 - 80 - 2 × 5 = 230.
		AppViewControllerActivity activity = start(CAROUSEL + "alignment='3' imageWidth='80' imageSpacing='5'>");
		ImageGalleryView gallery = (ImageGalleryView) ((ViewGroup) block(activity)).getChildAt(0);
		assertEquals(-(320 - 80 - 10), ((ViewGroup.MarginLayoutParams) gallery.getLayoutParams()).leftMargin);
		// Positions wrap round the rows as in paddedPositionsMapToRows: position 1 is row 2 (C),
		// and position 8 of the ten padded positions is row 1 (B).
		gallery.performItemClick(gallery.getChildAt(0), 1, 1);
		// The click's tap script is expected to run only after the looper has advanced; 100 ms
		// gives it time.
		ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(".C", launched(activity));
		gallery.performItemClick(gallery.getChildAt(0), 8, 8);
		ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(".B", launched(activity));
	}

	@Test
	public void circularCarouselCaptionFollowsTheSelectionAndTapRunsAtItsRow() throws Exception {
		// hasCaption is the attribute this block type reads, unlike the galleries' hasCaptions.
		AppViewControllerActivity activity = start("<block id='1' type='CircularCarousel' dataSource='img5.t' image='{img5.t.img}' imageHeight='60'"
				+ " hasCaption='true' caption='{img5.t.title}'>");
		TextView caption = (TextView) activity.findViewById(R.id.text);
		Carousel carousel = (Carousel) activity.findViewById(R.id.carousel_circular);
		assertEquals("A", caption.getText().toString());
		// The first click on a child only selects it and moves the caption to its row, C; nothing
		// launches.
		carousel.getChildAt(2).performClick();
		assertEquals("C", caption.getText().toString());
		assertNull(launched(activity));
		// A second click on the already selected child runs tap at its row.
		carousel.getChildAt(2).performClick();
		assertEquals(".C", launched(activity));
	}

	@Test
	public void zoomPageTakesItsSixArgumentsInPortraitAndLandscape() throws Exception {
		// The page is this raw template filled by String.format with six values.
		String template = Util.getStringFromRawDirectoryFile(R.raw.zoomableimage);
		for (boolean land : new boolean[] { false, true }) {
			// Each pass restarts the app under the new orientation qualifier, so the block is
			// measured again.
			RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
			WebView web = (WebView) block(start("<block id='1' type='ZoomableImage' imageSource='es_loading.png'>"));
			// The image is square: it fills the width in portrait, the height in landscape, centred on the other.
			String[] sizes = land ? new String[] { "auto", "10%", "auto", "100%" } : new String[] { "10%", "auto", "100%", "auto" };
			// The first value, half the gap between the measured height and width, is the offset
			// that centres the image on its shorter side; e.g. a 480 × 800 view gives 160.
			assertEquals(String.format(template, Math.abs(web.getMeasuredHeight() - web.getMeasuredWidth()) / 2, sizes[0], sizes[1], "es_loading.png", sizes[2], sizes[3]),
					Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data);
		}
	}

	@Test
	public void snapshotSavesTheBlockImageOrFails() throws Exception {
		AppViewControllerActivity activity = start(GALLERY + ">");
		// The event goes straight to the block model, as if the block had fired snap.
		activity.getControllerForBlock("1").getBlock().handleEvent(activity, "snap", null);
		// Saving runs in the background, so this polls until the success event has launched
		// ".Saved".
		waitFor(() -> ".Saved".equals(launched(activity)));
		// The script's path is fixed when its class loads: the temp folder of the first test that loaded it.
		File file = new File(DictMgr.getInstance().getDictValueForKey("snap5"));
		assertTrue(file.exists() && file.getName().equals("snapshot.png"));
		// No block 99 exists, so the snapshot fails and the failure event runs.
		activity.getControllerForBlock("1").getBlock().handleEvent(activity, "snapNone", null);
		ShadowLooper.idleMainLooper();
		assertEquals(".Failed", launched(activity));
		// Deleting the temp folder and putting a plain file at its path leaves no folder to save
		// into, so the next snap fails with an alert.
		File temp = new File(AppResource.getTempDir());
		assertTrue(file.delete() && temp.delete() && temp.createNewFile());
		activity.getControllerForBlock("1").getBlock().handleEvent(activity, "snap", null);
		assertEquals("Cannot Save Image", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// the alert can't be cancelled: its OK button closes it
		assertEquals(View.VISIBLE, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
	}

	@Test
	public void paddedPositionsMapToRows() throws Exception {
		// Each array lists the row shown at each adapter position: four rows pad out to ten
		// positions and two rows to eight, wrapping round.
		int[][] rows = { { 1, 2, 3, 0, 1, 2, 3, 0, 1, 2 }, { 1, 0, 1, 0, 1, 0, 1, 0 } };
		for (int[] row : rows) {
			// four rows, then two: the copies wrap round them
			ImageGalleryView gallery = (ImageGalleryView) ((ViewGroup) block(row.length == 10 ? start(CAROUSEL + ">")
					: start(CAROUSEL + ">", "es_loading.png", "none.png"))).getChildAt(0);
			AbstractGalleryController.ImageGalleryAdapter adapter = (AbstractGalleryController.ImageGalleryAdapter) gallery.getAdapter();
			QueryResults results = AppResource.getQueryMgrWithDataSourcePath(new DataSourcePath("img5.t")).getCurrentQueryResults();
			assertEquals(row.length, adapter.getCount());
			for (int position = 0; position < row.length; position++) {
				// Each cell's image view has the id 100000 plus its row index, so finding that id
				// proves which row the cell shows.
				assertNotNull(adapter.getView(position, null, gallery).findViewById(100000 + row[position]));
				assertSame(results.getRowAtIndex(row[position]), adapter.getItem(position));
			}
		}
	}

	@Test
	public void aReusedCellShowsItsNewRowsImageAndCaption() throws Exception {
		// Row C's image string is none.png in the default table, which the reused cell's image tag
		// must show.
		ImageGalleryView gallery = (ImageGalleryView) block(start(GALLERY + "hasCaptions='true' caption='{img5.t.title}' captionPosition='Bottom'>"));
		View first = gallery.getAdapter().getView(0, null, gallery);
		View second = gallery.getAdapter().getView(1, null, gallery);
		// Passing the first cell as convertView returns that same view, now filled for row C
		// instead of row A.
		assertSame(first, gallery.getAdapter().getView(2, first, gallery));
		assertEquals("none.png", first.findViewById(100000).getTag());
		assertEquals("C", ((TextView) first.findViewById(R.id.image_gallery_textview_bottom)).getText().toString());
		assertEquals("B", ((TextView) second.findViewById(R.id.image_gallery_textview_bottom)).getText().toString());
	}

	@Test
	public void galleriesOnAFeedShowItsRowsOnceItComes() throws Exception {
		// The feed is served only after the app starts, so the adapter is empty or missing until
		// the fetch ends.
		String url = TestApp.serve(java.util.Collections.singletonMap("/feed.json", "{\"t\": [{\"img\": \"a.png\"}, {\"img\": \"b.png\"}]}"));
		for (String block : new String[] { GALLERY, CAROUSEL }) {
			AppViewControllerActivity activity = TestApp.start("<app><dataSource id='img5' type='remote' url='" + url + "/feed.json'><table name='t' path='t'>"
					+ "<field name='img'/></table></dataSource>" + block + "/><view id='v'><segment anchor='middle'><block id='1'/></segment></view></app>", JSON);
			View view = block(activity);
			ImageGalleryView shown = (ImageGalleryView) (view instanceof ImageGalleryView ? view : ((ViewGroup) view).getChildAt(0));
			waitFor(() -> shown.getAdapter() != null && shown.getAdapter().getCount() > 0);
			// The plain gallery shows the two rows once; the looping carousel pads them to eight
			// positions, as in paddedPositionsMapToRows.
			assertEquals(block == GALLERY ? 2 : 8, shown.getAdapter().getCount());
		}
	}

	@Test
	public void recyclerKeepsTheThreeNewestImages() throws Exception {
		// Each getView makes a new cell, and its image view joins the controller's mImgList.
		AppViewControllerActivity activity = start(GALLERY + ">");
		ImageGalleryView gallery = (ImageGalleryView) block(activity);
		View[] views = new View[4];
		for (int i = 0; i < 4; i++)
			views[i] = gallery.getAdapter().getView(i, null, gallery).findViewById(100000 + i);
		// After four cells the list holds only the last three, so the image view of position 0 has
		// been dropped.
		assertEquals(Arrays.asList(views[1], views[2], views[3]), ((AbstractGalleryController) activity.getControllerForBlock("1")).mImgList);
	}

	@Test
	public void interstitialAdShowsEveryAdFrequencyImagesWhenFilled() throws Exception {
		for (boolean noFill : new boolean[] { false, true }) {
			// sNoFill is a static flag of the ad class; true makes every ad request come back
			// unfilled.
			AdMarvelAd.sNoFill = noFill;
			// Dialogs from earlier passes stay on Robolectric's list, so the count is taken
			// relative to this start.
			int shown = ShadowDialog.getShownDialogs().size();
			ImageGalleryView gallery = (ImageGalleryView) block(start(GALLERY + "adFrequency='2' adMarvelPublisherId='p5' adMarvelSiteId='s5'>"));
			// expected[p] is the number of ad dialogs after selecting positions 1 to p with
			// adFrequency 2: one at position 1, none more at 2, a second at 3.
			int[] expected = { 0, 1, 1, 2 };
			for (int position = 1; position < 4; position++) {
				gallery.setSelection(position);
				ShadowLooper.idleMainLooper();
				assertEquals(noFill ? 0 : expected[position], ShadowDialog.getShownDialogs().size() - shown);
			}
		}
		// Resets the static flag so that it doesn't stay set after this test.
		AdMarvelAd.sNoFill = false;
	}
}
