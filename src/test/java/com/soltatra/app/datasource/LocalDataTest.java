/*
 * Each test starts an app with a local source loc whose table items holds three rows (Alpha 1,
 * Beta 2, alphabet 3) read from loc.json, and a block named from the current row's title and n.
 * The block's tap runs db_goto_matching, which looks for the value of the dictionary key want in
 * the n field and stores true or false under found. The tests read values through the block's name
 * while moving the cursor, filtering, jumping to a match, using favorites and notifying cursor
 * listeners.
 */
package com.soltatra.app.datasource;

import static org.junit.Assert.assertEquals;

import com.soltatra.app.AppResource;
import com.soltatra.app.AppViewControllerActivity;
import com.soltatra.app.TestApp;
import com.soltatra.app.datasource.local.LocalDataObject;
import com.soltatra.app.datasource.local.LocalDataSource;
import com.soltatra.app.datasource.local.LocalQueryMgr;
import com.soltatra.app.managers.DictMgr;
import com.soltatra.app.managers.KeyValueChangeMgr;
import com.soltatra.app.models.blocks.Block;
import com.soltatra.app.models.other.DataSourcePath;
import com.soltatra.app.models.other.Favorite;
import com.soltatra.app.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Local data sources, values from their rows, the match filter, db_goto_matching, favorites. */
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {
	private static final DataSourcePath PATH = new DataSourcePath("loc.items");
	private AppViewControllerActivity mActivity;

	/**
	 * The activity is kept in mActivity because handleEvent needs it; the returned model is block
	 * 1, whose name shows the loc.items values at the cursor.
	 */
	private Block start() throws Exception {
		mActivity = TestApp.start("<app><dataSource id='loc'><table name='items'><field name='title'/><field name='n'/></table></dataSource>"
				+ "<block id='1' type='Empty' name='{loc.items.title} #{loc.items.n}'><event name='tap' method='go'/></block>"
				+ "<view id='v'><segment anchor='top'><block id='1'/></segment></view></app>",
				"{\"scripts\": {\"go\": [{\"action\": \"db_goto_matching\", \"feed\": \"loc.items\", \"field\": \"loc.items.n\","
						+ " \"search_value\": \"{$want}\", \"key\": \"found\"}]}}",
				"loc.json", "{\"items\": [{\"title\": \"Alpha\", \"n\": \"1\"}, {\"title\": \"Beta\", \"n\": \"2\"}, {\"title\": \"alphabet\", \"n\": \"3\"}]}");
		return mActivity.getControllerForBlock("1").getBlock();
	}

	@Test
	public void rowsShowThroughValuesAtTheCursorWhichStaysInBounds() throws Exception {
		Block block = start();
		assertEquals("Alpha #1", block.getName());
		QueryResults results = AppResource.getQueryMgrWithDataSourcePath(PATH).getCurrentQueryResults();
		// The name is expanded again on each read, so moving the cursor to row 1 changes it at
		// once.
		results.setCursorIndex(1);
		assertEquals("Beta #2", block.getName());
		// Both indexes are out of range for three rows, and the cursor is expected to stay at row
		// 1.
		results.setCursorIndex(3);
		results.setCursorIndex(-1);
		assertEquals("Beta #2", block.getName());
		// An unknown source and a table without a field stay as written, as does {$}; a missing
		// field in a known table becomes empty text.
		assertEquals("{nope.t.c} {loc.items} [] {$}", Util.expandValue("{nope.t.c} {loc.items} [{loc.items.x}] {$}"));
		// The rows are held in a database table named after the table, so plain SQL sees all
		// three.
		assertEquals(3, ((LocalDataSource) AppResource.getDataSourceWithDataSourcePath(PATH)).getDatabase().executeQuery("SELECT * FROM items").getCount());
	}

	@Test
	public void theMatchFilterKeepsTheRowsContainingTheText() throws Exception {
		start();
		LocalQueryMgr qm = AppResource.getLocalQueryMgrWithDataSourcePath(PATH);
		// The match ignores case: ALPHA keeps Alpha and alphabet but not Beta.
		qm.addMatchFilter("ALPHA");
		assertEquals(2, qm.getCurrentQueryResults().getCount());
		// A text with an apostrophe is expected to leave no rows, not an error.
		qm.addMatchFilter("it's");
		assertEquals(0, qm.getCurrentQueryResults().getCount());
		qm.clearQueryFilters();
		assertEquals(3, qm.getCurrentQueryResults().getCount());
	}

	@Test
	public void goToMatchingMovesTheCursorOrSaysFalse() throws Exception {
		Block block = start();
		// The search value {$want} is expanded from the dictionary when the script runs, so it
		// must be set before the tap.
		DictMgr.getInstance().setDictValue("want", "3");
		block.handleEvent(mActivity, "tap", null);
		assertEquals("true", DictMgr.getInstance().getDictValueForKey("found"));
		// The cursor moved to the matching row, n = 3.
		assertEquals("alphabet #3", block.getName());
		DictMgr.getInstance().setDictValue("want", "9");
		block.handleEvent(mActivity, "tap", null);
		assertEquals("false", DictMgr.getInstance().getDictValueForKey("found"));
		// With no match the cursor stays where it was.
		assertEquals("alphabet #3", block.getName());
	}

	@Test
	public void favoritesOfAFeedAreFoundMadeCurrentAndDeleted() throws Exception {
		Block block = start();
		// An example with only a path finds the favorites of that feed; of the two rows inserted
		// below, only the loc.items one matches.
		Favorite example = new Favorite(PATH, null, null);
		AppResource.getInstance().openOrCreateDatabase("favorites.db", 0, null)
				.execSQL("INSERT INTO favorites (feed, data) VALUES ('loc.items', '{\"title\": \"Fav\"}'), ('other.items', '{}')");
		ArrayList<LocalDataObject> favorites = example.queryByExample();
		assertEquals(1, favorites.size());
		// A current favorite takes the place of the cursor row: its data has a title but no n, so
		// the name is "Fav #".
		Favorite.addCurrentFavorite((Favorite) favorites.get(0));
		assertEquals("Fav #", block.getName());
		// Removing it shows the cursor row again.
		Favorite.removeCurrentFavoriteForDataSourcePath(PATH);
		assertEquals("Alpha #1", block.getName());
		favorites.get(0).delete();
		assertEquals(0, example.queryByExample().size());
	}

	@Test
	public void aCursorListenerOfADataPathHearsTheActivitysNotice() throws Exception {
		start();
		// The notice is sent before any listener exists.
		mActivity.notifyDSCursorChanged(PATH, 2);
		int[] heard = { -1 };
		// A listener added afterwards is still told the last cursor, 2, as soon as it is added.
		new KeyValueChangeMgr().addDSCursorChangedListener(PATH, (value, grouping) -> heard[0] = value);
		assertEquals(2, heard[0]);
	}
}
