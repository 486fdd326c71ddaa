/*
 * Each test serves its feed files from a local HTTP server, starts an app whose remote source news
 * feeds a List block with a loading indicator, and gets the query manager of news.items. Fetches
 * finish in the background and post to the main looper, so the tests poll with await while running
 * that looper. A Delegate added to the query manager records what an appended page or a failed
 * page reports.
 */
package com.soltatra.app.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.soltatra.app.AppResource;
import com.soltatra.app.TestApp;
import com.soltatra.app.controllers.blocks.EmptyController;
import com.soltatra.app.models.blocks.Block;
import com.soltatra.app.models.other.DataSourcePath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Remote feeds: rows and values by paths, the first fetch, paging and failures. */
@RunWith(RobolectricTestRunner.class)
public class RemoteDataSourceTest {
	/** Records what its query manager tells it. */
	static class Delegate extends EmptyController {
		/**
		 * volatile so that a value set in a callback is seen by the polling loop, whichever thread
		 * runs the callback.
		 */
		volatile QueryResults mAppended;
		volatile String mError;

		Delegate() {
			// The controller is built without a block; only its two callbacks are used.
			super(null);
		}

		public void didFinishAppendWithResults(QueryMgr queryMgr, QueryResults results) {
			mAppended = results;
		}

		public void didFailAppendWithError(QueryMgr queryMgr, String error) {
			mError = error;
		}
	}

	/** Runs the main looper, where fetched feeds post, until done holds (5 s at most). */
	public static void await(BooleanSupplier done) throws Exception {
		// At most 500 rounds of 10 ms, with the main looper run each time so posted results
		// arrive.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	private static QueryMgr start(String dataSources, Map<String, String> files) throws Exception {
		TestApp.start("<app>" + dataSources.replace("URL", TestApp.serve(files)) + "<block id='1' type='List' dataSource='news.items'"
				+ " showsDataLoadingIndicator='true' name='{news.items.title}'/><view id='v'><segment anchor='top'><block id='1'/></segment></view></app>", "{\"scripts\": {}}");
		return AppResource.getQueryMgrWithDataSourcePath(new DataSourcePath("news.items"));
	}

	@Test
	public void rowsComeInTheBackgroundAndTheNextPageIsAppended() throws Exception {
		// path data.items picks the row array, and nextPage names the key holding the next page,
		// here page2.json; page 2's empty next ends the paging.
		QueryMgr qm = start("<dataSource id='news' type='remote' url='URL/feed.json'>"
				+ "<table name='items' path='data.items' nextPage='next'><field name='title'/></table></dataSource>",
				Map.of("/feed.json", "{\"data\": {\"items\": [{\"title\": \"a\"}, {\"title\": \"b\"}]}, \"next\": \"page2.json\"}",
						"/page2.json", "{\"data\": {\"items\": [{\"title\": \"c\"}]}, \"next\": \"\"}"));
		Delegate delegate = new Delegate();
		qm.addDelegate(delegate);
		Block block = AppResource.getInstance().getBlockWithID("1");
		await(() -> qm.getCurrentQueryResults() != null);
		assertEquals("a", block.getName());
		assertTrue(qm.hasMoreResults());
		// The cursor is moved before fetching so that the test can show an append keeps it.
		qm.getCurrentQueryResults().setCursorIndex(1);
		qm.fetchMoreResults();
		await(() -> delegate.mAppended != null);
		// The appended results become the current ones: page 1's two rows, then page 2's row at
		// index 2.
		assertEquals(delegate.mAppended, qm.getCurrentQueryResults());
		assertEquals(3, delegate.mAppended.getCount());
		assertEquals("c", delegate.mAppended.getRowAtIndex(2).getObjectForKey("title"));
		// The cursor is still on row 1 after the append, so the name shows b.
		assertEquals("b", block.getName());
		assertFalse(qm.hasMoreResults());
	}

	@Test
	public void pathsPickValuesAndASecondaryTablesRowsAndAFailedPageIsTold() throws Exception {
		// Field paths step into the row: tags.1 picks the second array element, o.k a nested
		// value, and o.x.y a path that isn't there. The secondary table more takes its rows from
		// the same feed.
		QueryMgr qm = start("<dataSource id='news' type='remote' url='URL/feed.json'><table name='items' path='items' nextPage='next'>"
				+ "<field name='tag' path='tags.1'/><field name='k' path='o.k'/><field name='none' path='o.x.y'/></table>"
				+ "<table name='more' type='secondary' path='more'><field name='n'/></table></dataSource>",
				Map.of("/feed.json", "{\"items\": [{\"tags\": [\"p\", \"q\"], \"o\": {\"k\": 1}}], \"more\": [{\"n\": \"s1\"}, {\"n\": \"s2\"}],"
						+ " \"next\": \"/missing.json\"}"));
		await(() -> qm.getCurrentQueryResults() != null);
		DataObject row = qm.getCurrentQueryResults().getRowAtIndex(0);
		// The missing path gives null rather than failing the row.
		assertEquals("q 1 null", row.getObjectForKey("tag") + " " + row.getObjectForKey("k") + " " + row.getObjectForKey("none"));
		QueryMgr more = AppResource.getQueryMgrWithDataSourcePath(new DataSourcePath("news.more"));
		await(() -> more.getCurrentQueryResults() != null);
		assertEquals("s2", more.getCurrentQueryResults().getRowAtIndex(1).getObjectForKey("n"));

		Delegate delegate = new Delegate();
		qm.addDelegate(delegate);
		// The next page, /missing.json, is not served, so the server answers 404.
		qm.fetchMoreResults();
		await(() -> delegate.mError != null);
		assertTrue(delegate.mError.contains("404"));
		// A failed page leaves the rows as they were and still reports more results.
		assertEquals(1, qm.getCurrentQueryResults().getCount());
		assertTrue(qm.hasMoreResults());
	}

	@Test
	public void aBlockIsBusyUntilTheFeedComesAndAFailedFeedHasNoRows() throws Exception {
		// This socket accepts a connection but never answers, so the fetch stays pending and the
		// block stays busy.
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		QueryMgr qm = start("<dataSource id='news' type='remote' url='http://127.0.0.1:" + silent.getLocalPort() + "/'>"
				+ "<table name='items'/></dataSource>", Map.of());
		View content = AppResource.getInstance().getCurrentActivity().findViewById(android.R.id.content);
		ViewGroup list = (ViewGroup) ((ViewGroup) ((ViewGroup) content).getChildAt(0)).getChildAt(0);
		// The List block's last child is its loading indicator.
		View busy = list.getChildAt(list.getChildCount() - 1);
		assertTrue(busy instanceof ProgressBar);
		assertEquals(View.VISIBLE, busy.getVisibility());
		// Closing the socket makes the pending fetch fail.
		silent.close();
		await(() -> busy.getVisibility() == View.GONE);
		// A failed feed leaves empty results rather than none.
		assertEquals(0, qm.getCurrentQueryResults().getCount());
	}
}
