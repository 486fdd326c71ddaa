/*
 * Robolectric tests that start the app from a small app.xml and a JSON of script lists through
 * TestApp.start, then check the App that AppResource.getInstance() holds. Each test passes only
 * its own top-level elements. parse adds a fixed view 'v' after them, with a 'top' segment that
 * refers to block 1 and a 'middle' segment that refers to block 2. That is why every test body
 * defines blocks with ids 1 and 2.
 */
package com.soltatra.app.models.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.soltatra.app.AppResource;
import com.soltatra.app.TestApp;
import com.soltatra.app.datasource.DataSource;
import com.soltatra.app.datasource.local.LocalDataSource;
import com.soltatra.app.datasource.local.LocalPrimaryTable;
import com.soltatra.app.datasource.remote.RemoteDataSource;
import com.soltatra.app.datasource.remote.RemotePrimaryTable;
import com.soltatra.app.managers.TrackingMgr;
import com.soltatra.app.models.blocks.Block;
import com.soltatra.app.models.other.App;
import com.soltatra.app.models.other.Segment;
import com.soltatra.app.reporting.FlurryReportingMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules AppParser reads app.xml by. */
@RunWith(RobolectricTestRunner.class)
public class AppParserTest {
	/**
	 * Script lists by name. "log" holds one action and "none" is empty; the events test uses both,
	 * plus the name "missing", which is not here.
	 */
	private static final String SCRIPTS = "{\"scripts\": {\"log\": [{\"action\": \"event_log\"}], \"none\": []}}";

	/**
	 * The test's body goes inside <app> ahead of the fixed view, and the parsed App is then read
	 * back from the AppResource singleton.
	 */
	private static App parse(String body) throws Exception {
		TestApp.start("<app>" + body + "<view id='v'><segment anchor='top'><block id='1'/></segment>"
				+ "<segment anchor='middle'><block id='2'/></segment></view></app>", SCRIPTS);
		return AppResource.getInstance().getApp();
	}

	@Test
	public void settingsGoToTheirBlockAndTheNavUpToItsSections() throws Exception {
		App app = parse("<nav sections='2'><setting/><setting/><setting/></nav>"
				+ "<block id='1' type='StaticLayout'><setting/><setting/></block><block id='2' type='Empty'><setting/></block>");
		// Three setting elements but sections='2', so the nav's settings are capped at the section
		// count.
		assertEquals(2, app.getNav().getSettings().size());
		assertEquals(2, app.getBlockByBlockID("1").getSettings().size());
		assertEquals("a block without a setting class takes none", 0, app.getBlockByBlockID("2").getSettings().size());
	}

	@Test
	public void eventsRunTheNamedScriptListsOfAppJson() throws Exception {
		App app = parse("<block id='1' type='StaticLayout'><setting><event name='select' method='log'/></setting>"
				+ "<event name='tap' method='log'/><event name='load' method='missing'/><event name='show' method='none'/></block>"
				+ "<block id='2' type='Empty'/>");
		Block block = app.getBlockByBlockID("1");
		assertTrue(block.handlesEvent("tap"));
		// "select" is declared inside the block's setting, so it counts for that setting and not
		// for the block.
		assertFalse(block.handlesEvent("select"));
		assertTrue(block.getSettings().get(0).handlesEvent("select"));
		// An event whose method names no list in SCRIPTS is not handled.
		assertFalse("unknown list", block.handlesEvent("load"));
		// A list that exists but is empty is not handled either.
		assertFalse("empty list", block.handlesEvent("show"));
	}

	@Test
	public void segmentsReferToTheDefinedBlocksAndFlagTheMiddleOnes() throws Exception {
		App app = parse("<block id='1' type='Empty'/><block id='2' type='Empty'/>");
		Segment top = app.getStartView().getSegment("top");
		Segment middle = app.getStartView().getSegment("middle");
		// assertSame checks that segments hold the very Block objects defined at app level, not
		// copies.
		assertSame(app.getBlockByBlockID("1"), top.getBlocks().get(0));
		assertSame(app.getBlockByBlockID("2"), middle.getBlocks().get(0));
		assertFalse(top.getBlocks().get(0).isMiddleBlock());
		// Only the block placed in the segment with anchor='middle' is flagged as a middle block.
		assertTrue(middle.getBlocks().get(0).isMiddleBlock());
	}

	@Test
	public void dataSourcesAreLocalUnlessRemoteAndHoldTheirTables() throws Exception {
		App app = parse("<dataSource id='l'><table name='t'><field name='f'/></table></dataSource>"
				+ "<dataSource id='r' type='remote' url='http://127.0.0.1:1/feed'><table name='items'><field name='f' path='f'/></table>"
				+ "<table name='extra' type='secondary'><field name='g'/></table></dataSource>"
				+ "<block id='1' type='Empty'/><block id='2' type='Empty'/>");
		DataSource local = app.getDataSource("l");
		DataSource remote = app.getDataSource("r");
		// A dataSource with no type attribute becomes local, and its table becomes a
		// LocalPrimaryTable.
		assertTrue(local instanceof LocalDataSource);
		assertTrue(local.getTable("t") instanceof LocalPrimaryTable);
		assertEquals("f", local.getTable("t").getFields().get(0).getName());
		assertTrue(remote instanceof RemoteDataSource);
		assertTrue(remote.getTable("items") instanceof RemotePrimaryTable);
		// With type='remote', the unmarked table 'items' becomes a RemotePrimaryTable, while
		// getTable gives null for the table marked type='secondary'.
		assertEquals(null, remote.getTable("extra"));
	}

	@Test
	public void reportingIsRegisteredByItsType() throws Exception {
		parse("<reporting type='flurry'><var name='apiKey' value='k'/></reporting><block id='1' type='Empty'/><block id='2' type='Empty'/>");
		// The reporting element's type 'flurry' is the key under which TrackingMgr registers a
		// FlurryReportingMgr.
		assertTrue(TrackingMgr.getInstance().getReportingMgrByType("flurry") instanceof FlurryReportingMgr);
	}
}
