/*
 * Starts the activity the way a device would and prints what each block in the start view shows.
 * Blocks are walked in the order top, middle, bottom, which is also the order of the views in the
 * block container. The child index moves only for blocks that have a controller, which keeps the
 * printed text lined up with the container's children. The whole window is then drawn into a
 * bitmap and saved as a PNG.
 */
package com.soltatra.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltatra.app.models.blocks.Block;
import com.soltatra.app.models.other.ESView;
import com.soltatra.app.models.other.Segment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * Starts the app in Robolectric: the bundled app, or the app in the folder -Dapp names (its files
 * are copied to the documents folder first). Prints each shown block's type, id and visible text,
 * and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		// Set with -Dapp. When it is missing or empty, the bundled app starts.
		String folder = System.getProperty("app");
		if (folder != null && folder.length() > 0) {
			// Only plain files are copied, and subfolders are skipped, before the activity starts
			// and reads them.
			for (File file : new File(folder).listFiles())
				if (file.isFile())
					Files.copy(file.toPath(), new File(AppResource.getDocumentsPathForFile(file.getName())).toPath());
		}
		AppViewControllerActivity activity = Robolectric.buildActivity(AppViewControllerActivity.class).setup().get();
		// Posted work runs first, so the block views exist and are laid out before they are read.
		ShadowLooper.idleMainLooper();

		ESView view = AppResource.getInstance().getApp().getStartView();
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		ViewGroup blocks = (ViewGroup) root.getChildAt(0);
		int child = 0;
		for (String anchor : new String[] { "top", "middle", "bottom" }) {
			Segment segment = view.getSegment(anchor);
			for (int i = 0; segment != null && i < segment.getBlocks().size(); i++) {
				Block block = segment.getBlocks().get(i);
				StringBuilder text = new StringBuilder();
				// A block without a controller adds only its type and id to the output, and takes
				// no child from the container.
				if (activity.getControllerForBlock(block.getBlockID()) != null)
					collectText(blocks.getChildAt(child++), text);
				System.out.println(anchor + ": " + block.getType() + " block " + block.getBlockID() + text);
			}
		}

		View screen = activity.getWindow().getDecorView().getRootView();
		// Bitmap.createBitmap rejects a width or height of zero, so a window that was never
		// measured still gets a 1x1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen written to target/screen.png");
	}

	/**
	 * Walks the view tree depth-first and skips any view that is not VISIBLE, together with its
	 * children. Each non-empty TextView, including buttons and edit boxes, adds its text in quotes
	 * after a space: a label "Hi" gives ' "Hi"'.
	 */
	private static void collectText(View view, StringBuilder text) {
		if (view == null || view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			text.append(" \"").append(((TextView) view).getText()).append('"');
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			collectText(((ViewGroup) view).getChildAt(i), text);
	}
}
