/*
 * Builds small apps from XML under Robolectric and checks how list-style blocks show, narrow and
 * react to the rows of a data source. Every app shares the local 'news' source with three rows,
 * the reporting element and three logging scripts. start() puts the named blocks, in the given
 * order, into the middle segment of one view. The helpers then reach into the view tree: the block
 * container, the list inside a block, and a freshly built row. Each test taps, long-presses, types
 * or moves a cursor, then checks row counts and texts, the last ReportingMgr log line, dictionary
 * values or the favorites table.
 */
package com.soltatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soltatra.app.datasource.RemoteDataSourceTest;
import com.soltatra.app.managers.DictMgr;
import com.soltatra.app.models.other.DataSourcePath;
import com.soltatra.app.util.RenderTextUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;

/** List, favorites list, pattern layout and search bar blocks, and the list following a cursor. */
@RunWith(RobolectricTestRunner.class)
public class ListTest {
	/**
	 * Each script logs one event whose value is a template: the current row's title of news.items
	 * or fav.items, or, with the $ prefix, the dictionary value stored under q.
	 */
	static final String SCRIPTS = "{\"scripts\": {\"log\": [{\"action\": \"event_log\", \"type\": \"t\", \"value\": \"{news.items.title}\"}],"
			+ "\"fav\": [{\"action\": \"event_log\", \"type\": \"t\", \"value\": \"{fav.items.title}\"}],"
			+ "\"q\": [{\"action\": \"event_log\", \"type\": \"t\", \"value\": \"{$q}\"}]}}";
	/**
	 * The 'test' reporting element sends event_log output to the ReportingMgr log tag. The 'none'
	 * table has no rows in ROWS, so a list bound to it shows its empty-result text.
	 */
	static final String NEWS = "<reporting type='test'/><dataSource id='news' type='local'><table name='items'><field name='title'/></table>"
			+ "<table name='none'><field name='title'/></table></dataSource>";
	/**
	 * Passed as the contents of news.json, and the top-level key matches the table name, so
	 * news.items holds A, B and C in that order.
	 */
	static final String ROWS = "{\"items\": [{\"title\": \"A\"}, {\"title\": \"B\"}, {\"title\": \"C\"}]}";

	/**
	 * Block definitions go in blocks, and ids picks which of them are shown. For example,
	 * start(defs, "l", "e") adds <block id='l'/><block id='e'/>, so l becomes child 0 and e child
	 * 1 of the block container.
	 */
	static AppViewControllerActivity start(String blocks, String... ids) throws Exception {
		StringBuilder view = new StringBuilder("<view id='v'><segment anchor='middle'>");
		for (String id : ids)
			view.append("<block id='").append(id).append("'/>");
		return TestApp.start("<app>" + NEWS + blocks + view + "</segment></view></app>", SCRIPTS, "news.json", ROWS);
	}

	/**
	 * Index i counts shown blocks in segment order, inside the container that StartTest.blocks
	 * returns.
	 */
	static View block(AppViewControllerActivity activity, int i) {
		return StartTest.blocks(activity).getChildAt(i);
	}

	/**
	 * For List and FavoriteList blocks, the ListView is the first child of the block's view.
	 * PatternLayout blocks are cast directly, because their view is the list itself.
	 */
	static ListView list(AppViewControllerActivity activity, int i) {
		return (ListView) ((ViewGroup) block(activity, i)).getChildAt(0);
	}

	/**
	 * Passing a null convertView builds a fresh row view, so no layout pass is needed. The cast
	 * only holds for rows whose view is a TextView, which rules out a top item.
	 */
	static String row(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
	}

	/**
	 * logs.size() - 1 is -1 when nothing was logged under the tag, so callers must have caused at
	 * least one log first.
	 */
	static String lastLog() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ReportingMgr");
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void listDrawsARowPerResultAndShowsItsEmptyText() throws Exception {
		// topItemBlock puts the Empty block 'top' ahead of the data rows. The ** markup makes each
		// title bold. emptyResultFont holds face, size and colour, separated by commas.
		AppViewControllerActivity activity = start("<block id='top' type='Empty'/>"
				+ "<block id='l' type='List' dataSource='news.items' topItemBlock='top'><setting item='**{news.items.title}**'/>"
				+ "<event name='tap' method='log'/></block>"
				+ "<block id='e' type='List' dataSource='news.none' emptyResultText='Nothing' emptyResultFont='sans,20,#FF00FF00'>"
				+ "<setting item='{news.none.title}'/></block>", "l", "e");
		ListView list = list(activity, 0);
		// Three rows plus the top item give 4 positions, so the data rows sit at positions 1 to 3.
		assertEquals(4, list.getCount());
		// Position 0 is the 'top' block's view, not a row text.
		assertFalse(list.getAdapter().getView(0, null, list) instanceof TextView);
		// Because of the top item, position 2 is the second data row, B.
		assertEquals("B", row(list, 2));
		Spanned bold = (Spanned) ((TextView) list.getAdapter().getView(2, null, list)).getText();
		// The ** around the title becomes a bold StyleSpan, checked here over the first character.
		assertEquals(Typeface.BOLD, bold.getSpans(0, 1, StyleSpan.class)[0].getStyle());

		// The tap makes row B current, so the tap script's {news.items.title} resolves to B.
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertTrue(lastLog().contains("value=B"));

		// With no results, the block's first child is the empty-result TextView rather than a
		// ListView. Its colour comes from the last part of emptyResultFont.
		TextView empty = (TextView) ((ViewGroup) block(activity, 1)).getChildAt(0);
		assertEquals("Nothing", empty.getText().toString());
		assertEquals(0xFF00FF00, empty.getCurrentTextColor());
		assertEquals(View.VISIBLE, empty.getVisibility());
	}

	@Test
	public void markupBecomesHtmlAndPlainTextStays() {
		// ** becomes <b>, a single * becomes <i>, and a newline becomes <br/>. The underscore
		// inside b_c is left alone.
		assertEquals("<b>a</b> <i>b_c</i><br/>d", RenderTextUtil.getHtmlFromTextMarkup("**a** *b_c*\nd"));
		// A field template keeps its underscore and braces, so plain text passes through
		// unchanged.
		assertEquals("{news.items.first_name} x", RenderTextUtil.getHtmlFromTextMarkup("{news.items.first_name} x"));
	}

	@Test
	public void favoritesListTapMakesTheRowCurrentAndLongPressDeletes() throws Exception {
		// The favorites table is seeded before the app starts, so the FavoriteList reads these
		// rows when it first loads. Each row stores its feed path and its fields as JSON.
		SQLiteDatabase db = AppResource.getInstance().openOrCreateDatabase("favorites.db", 0, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS favorites (_id INTEGER PRIMARY KEY AUTOINCREMENT, feed TEXT, data TEXT)");
		db.execSQL("INSERT INTO favorites (feed, data) VALUES ('fav.items', '{\"title\": \"X\"}'), ('fav.items', '{\"title\": \"Y\"}')");
		// The block's feed matches the feed column of both seeded rows. The asserts below expect
		// them in insertion order, X then Y.
		AppViewControllerActivity activity = start("<dataSource id='fav' type='local'><table name='items'><field name='title'/></table></dataSource>"
				+ "<block id='f' type='FavoriteList' feed='fav.items'><setting item='{fav.items.title}'/><event name='tap' method='fav'/></block>", "f");
		ListView list = list(activity, 0);
		assertEquals("X", row(list, 0));
		assertEquals("Y", row(list, 1));

		// The tap makes Y the current row of fav.items, which the fav script then logs.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(lastLog().contains("value=Y"));

		// A long press on row 0 (X) opens a confirmation alert instead of deleting right away.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete this favorite?", org.robolectric.Shadows.shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the work posted by the positive button finish before the
		// list and table are checked.
		ShadowLooper.idleMainLooper();
		assertEquals(1, list.getCount());
		assertEquals("Y", row(list, 0));
		// Counting the table's rows shows the delete reached the database, not only the adapter.
		assertEquals(1, db.rawQuery("SELECT * FROM favorites WHERE feed = 'fav.items'", null).getCount());
	}

	@Test
	public void searchNarrowsTheListAndStoresTheText() throws Exception {
		// The SearchBar filters news.items, stores its text under the dictionary key q and runs
		// its tap script. The List on the same table shows the narrowed result.
		AppViewControllerActivity activity = start("<block id='s' type='SearchBar' feed='news.items' resultKey='q'><event name='tap' method='q'/></block>"
				+ "<block id='l' type='List' dataSource='news.items'><setting item='{news.items.title}'/></block>", "s", "l");
		EditText box = (EditText) ((ViewGroup) block(activity, 0)).getChildAt(0);
		box.setText("B");
		// The search IME action submits the box's text.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("B", DictMgr.getInstance().getDictValueForKey("q"));
		assertTrue(lastLog().contains("value=B"));
		ListView list = list(activity, 1);
		// Of A, B and C, only B is left after the search for "B".
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("B", row(list, 0));
	}

	@Test
	public void emptySearchIsSubmittedOnlyWhereAllowed() throws Exception {
		// The two bars differ only in emptyInputAllowed. Both write to the same key, q.
		AppViewControllerActivity activity = start("<block id='s' type='SearchBar' feed='news.items' resultKey='q'/>"
				+ "<block id='a' type='SearchBar' feed='news.items' resultKey='q' emptyInputAllowed='true'/>", "s", "a");
		// A preset value shows whether an empty submission overwrote the key.
		DictMgr.getInstance().setDictValue("q", "before");
		EditText box = (EditText) ((ViewGroup) block(activity, 0)).getChildAt(0);
		// Enter on the empty box of the first bar stores nothing, so q keeps "before".
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("before", DictMgr.getInstance().getDictValueForKey("q"));
		EditText allowed = (EditText) ((ViewGroup) block(activity, 1)).getChildAt(0);
		// The bar that allows empty input stores the empty text under q.
		allowed.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("", DictMgr.getInstance().getDictValueForKey("q"));
	}

	@Test
	public void listSelectsTheRowItsCursorMovesTo() throws Exception {
		AppViewControllerActivity activity = start("<block id='l' type='List' dataSource='news.items'><setting item='{news.items.title}'/></block>", "l");
		// Moving the news.items cursor to index 2 (row C) notifies the activity. With no top item,
		// list position 2 is that same row.
		activity.notifyDSCursorChanged(new DataSourcePath("news.items"), 2);
		assertEquals(2, list(activity, 0).getSelectedItemPosition());
	}

	@Test
	public void patternRowsTakeOneResultPerSettingAndHideTrailingChildren() throws Exception {
		// Each setting places block c in one cell, so two settings give two results per pattern
		// row. The three rows A, B and C fill ceil(3/2) = 2 pattern rows, and firstBlock 'h'
		// becomes a header.
		AppViewControllerActivity activity = start("<block id='c' type='Empty'/><block id='h' type='Empty'/>"
				+ "<block id='p' type='PatternLayout' dataSource='news.items' firstBlock='h'><setting block='c' width='50' height='50'/>"
				+ "<setting block='c' width='50' height='50' leftOffset='60'/></block>", "p");
		ListView list = (ListView) block(activity, 0);
		assertEquals(1, list.getHeaderViewsCount());
		// Unwrapping HeaderViewListAdapter leaves the header out, so only the pattern rows are
		// counted.
		ListAdapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(2, rows.getCount());
		// The second pattern row holds only C, so its first cell is shown and its trailing cell is
		// GONE.
		ViewGroup second = (ViewGroup) rows.getView(1, null, list);
		assertEquals(View.VISIBLE, second.getChildAt(0).getVisibility());
		assertEquals(View.GONE, second.getChildAt(1).getVisibility());
	}

	@Test
	public void patternLayoutFetchesTheNextPageOnTapAndOffersARetryAfterAFailedOne() throws Exception {
		// Page 1 has two items and points to p2, and page 2 has one item and points to p3. p3 is
		// not served, so the third fetch fails.
		String url = TestApp.serve(Map.of("/p1.json", "{\"items\": [{\"t\": \"a\"}, {\"t\": \"b\"}], \"next\": \"p2.json\"}",
				"/p2.json", "{\"items\": [{\"t\": \"c\"}], \"next\": \"p3.json\"}"));
		// nextPage names the JSON field that holds the next page's address. With one setting, each
		// result gets its own pattern row.
		AppViewControllerActivity activity = start("<dataSource id='web' type='remote' url='" + url + "/p1.json'><table name='items' path='items' "
				+ "nextPage='next'><field name='t'/></table></dataSource><block id='c' type='Empty'/>"
				+ "<block id='p' type='PatternLayout' dataSource='web.items'><setting block='c' width='50' height='50'/></block>", "p");
		ListView list = (ListView) block(activity, 0);
		ListAdapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The first page loads in the background, so the test waits for its two rows.
		RemoteDataSourceTest.await(() -> rows.getCount() == 2);
		// The load-more footer is the last position of the outer adapter, after the pattern rows.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		TextView message = (TextView) footer.findViewById(R.id.splash_loading_msg);
		// A tap on the footer starts the next fetch and shows the loading message.
		footer.performClick();
		assertEquals("Loading…", message.getText().toString());
		RemoteDataSourceTest.await(() -> rows.getCount() == 3);
		// This tap asks for p3, which fails, so the footer goes back to its retry text and hides
		// the spinner image.
		footer.performClick();
		RemoteDataSourceTest.await(() -> message.getText().toString().equals("Tap to load more"));
		assertEquals(View.GONE, footer.findViewById(R.id.splash_loading_img).getVisibility());
	}
}
