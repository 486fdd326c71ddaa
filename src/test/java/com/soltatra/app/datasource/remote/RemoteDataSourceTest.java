package com.soltatra.app.datasource.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.soltatra.app.AppResource;
import com.soltatra.app.AppViewControllerActivity;
import com.soltatra.app.TestApp;
import com.soltatra.app.controllers.blocks.BlockViewController;
import com.soltatra.app.datasource.QueryMgr;
import com.soltatra.app.datasource.QueryResults;
import com.soltatra.app.models.other.DataSourcePath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Remote feeds: rows and values by paths, the first fetch, paging and failures. */
@RunWith(RobolectricTestRunner.class)
public class RemoteDataSourceTest {
	/** A controller that records what its query manager tells it. */
	static class Delegate extends BlockViewController {
		int mRefreshes;
		volatile QueryResults mAppended;
		volatile String mError;

		Delegate() {
			super(null);
		}

		protected View getViewLayout(AppViewControllerActivity context) {
			return null;
		}

		public void refreshView() {
			mRefreshes++;
		}

		public void didFinishAppendWithResults(QueryMgr queryMgr, QueryResults results) {
			mAppended = results;
		}

		public void didFailAppendWithError(QueryMgr queryMgr, String error) {
			mError = error;
		}
	}

	/** Runs the main looper until done holds (background fetches post there), for 5 s at most. */
	public static void await(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	static QueryMgr start(String dataSources, Map<String, String> files) throws Exception {
		String url = TestApp.serve(files);
		TestApp.start("<app>" + dataSources.replace("URL", url) + "<block id='1' type='Empty' name='{news.items.title}'/>"
				+ "<view id='v'><segment anchor='top'><block id='1'/></segment></view></app>", "{\"scripts\": {}}");
		return AppResource.getQueryMgrWithDataSourcePath(new DataSourcePath("news.items"));
	}

	@Test
	public void feedRowsComeInTheBackgroundAndTheNextPageIsAppended() throws Exception {
		Map<String, String> files = new HashMap<String, String>();
		files.put("/feed.json", "{\"data\": {\"items\": [{\"title\": \"a\"}, {\"title\": \"b\"}]}, \"next\": \"page2.json\"}");
		files.put("/page2.json", "{\"data\": {\"items\": [{\"title\": \"c\"}]}, \"next\": \"\"}");
		QueryMgr qm = start("<dataSource id='news' type='remote' url='URL/feed.json'>"
				+ "<table name='items' path='data.items' nextPage='next'><field name='title'/></table></dataSource>", files);
		Delegate delegate = new Delegate();
		qm.addDelegate(delegate);
		AppViewControllerActivity activity = (AppViewControllerActivity) AppResource.getInstance().getCurrentActivity();
		assertEquals("", activity.getControllerForBlock("1").getBlock().getName());
		await(() -> delegate.mRefreshes == 1);
		assertEquals("a", activity.getControllerForBlock("1").getBlock().getName());
		assertTrue(qm.hasMoreResults());
		qm.getCurrentQueryResults().setCursorIndex(1);
		qm.fetchMoreResults();
		await(() -> delegate.mAppended != null);
		assertEquals(3, delegate.mAppended.getCount());
		assertEquals("c", delegate.mAppended.getRowAtIndex(2).getObjectForKey("title"));
		assertEquals(1, delegate.mAppended.getCursorIndex());
		assertEquals(delegate.mAppended, qm.getCurrentQueryResults());
		assertFalse(qm.hasMoreResults());
	}

	@Test
	public void pathsPickValuesSecondaryTablesTheirRowsAndFailuresGiveNoRows() throws Exception {
		Map<String, String> files = new HashMap<String, String>();
		files.put("/feed.json", "{\"items\": [{\"title\": \"x\", \"tags\": [\"p\", \"q\"], \"o\": {\"k\": 1}}],"
				+ " \"more\": [{\"n\": \"s1\"}, {\"n\": \"s2\"}], \"next\": \"/missing.json\"}");
		QueryMgr qm = start("<dataSource id='news' type='remote' url='URL/feed.json'><table name='items' path='items' nextPage='next'>"
				+ "<field name='title'/><field name='tag' path='tags.1'/><field name='k' path='o.k'/><field name='none' path='o.x.y'/>"
				+ "</table><table name='more' type='secondary' path='more'><field name='n'/></table></dataSource>"
				+ "<dataSource id='gone' type='remote' url='URL/gone.json'><table name='t'><field name='f'/></table></dataSource>", files);
		await(() -> qm.getCurrentQueryResults() != null);
		Map<String, String> row = new HashMap<String, String>();
		for (String key : new String[] { "title", "tag", "k", "none" })
			row.put(key, qm.getCurrentQueryResults().getRowAtIndex(0).getObjectForKey(key));
		assertEquals("{k=1, none=null, tag=q, title=x}", new java.util.TreeMap<String, String>(row).toString());
		QueryMgr more = AppResource.getQueryMgrWithDataSourcePath(new DataSourcePath("news.more"));
		await(() -> more.getCurrentQueryResults() != null);
		assertEquals("s2", more.getCurrentQueryResults().getRowAtIndex(1).getObjectForKey("n"));
		assertFalse(more.hasMoreResults());
		QueryMgr gone = AppResource.getQueryMgrWithDataSourcePath(new DataSourcePath("gone.t"));
		await(() -> gone.getCurrentQueryResults() != null);
		assertEquals(0, gone.getCurrentQueryResults().getCount());

		Delegate delegate = new Delegate();
		qm.addDelegate(delegate);
		qm.fetchMoreResults();
		await(() -> delegate.mError != null);
		assertTrue(delegate.mError, delegate.mError.contains("404"));
		assertEquals(1, qm.getCurrentQueryResults().getCount());
		assertTrue("a failed page can be fetched again", qm.hasMoreResults());
		assertNull(AppResource.getQueryMgrWithDataSourcePath(new DataSourcePath("news.nothing")));
	}
}
