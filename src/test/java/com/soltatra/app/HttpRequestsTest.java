package com.soltatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.soltatra.app.managers.HttpManager;
import com.soltatra.app.models.parsers.AppParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The app update at start, url_get and redirects, against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestsTest {
	private static final String OLD = "<app><block id='old' type='Empty'/><view id='v'><segment anchor='top'><block id='old'/></segment></view></app>";
	private static final String NEW = "<app><block id='new' type='Empty'/><view id='v'><segment anchor='top'><block id='new'/></segment></view></app>";
	private List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());

	/** Answers each path (path, status, body, ...); a 3xx body is the Location. Records "METHOD path". */
	private String serve(String... answers) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			mRequests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
			int i = 0;
			while (i < answers.length && !answers[i].equals(exchange.getRequestURI().getPath()))
				i += 3;
			int status = i < answers.length ? Integer.parseInt(answers[i + 1]) : 404;
			byte[] body = status == 404 || status / 100 == 3 ? new byte[0] : answers[i + 2].getBytes("UTF-8");
			if (status / 100 == 3)
				exchange.getResponseHeaders().add("Location", answers[i + 2]);
			exchange.sendResponseHeaders(status, "HEAD".equals(exchange.getRequestMethod()) || body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private static String appJson(String url) {
		return "{\"updateUrl\": \"" + url + "/app\", \"platformId\": \"android\", \"timestamp\": \"0\", \"requestTestAds\": \"false\","
				+ " \"scripts\": {\"get\": [{\"action\": \"url_get\", \"url\": \"" + url + "/ping\"}]}}";
	}

	/** AppParser reads the update settings once a process; each test starts from none. */
	@Before
	@After
	public void forgetUpdate() throws Exception {
		for (String name : new String[] { "mUpdateUrl", "mUpdateFromServer" }) {
			Field field = AppParser.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, name.equals("mUpdateUrl") ? null : false);
		}
		AppParser.clearOldDocs();
	}

	@Test
	public void anUpdateIsDownloadedStoredAndUsed() throws Exception {
		String url = serve("/app.json", "200", "", "/app.xml", "200", NEW);
		AppViewControllerActivity activity = TestApp.start(OLD, appJson(url));
		assertEquals(Arrays.asList("HEAD /app.json", "GET /app.xml"), mRequests);
		assertNotNull(activity.getControllerForBlock("new"));
		assertEquals(NEW, new String(Files.readAllBytes(new File(AppParser.XML_PATH).toPath()), "UTF-8"));
	}

	@Test
	public void notModifiedMeansNoUpdate() throws Exception {
		String url = serve("/app.json", "304", "", "/app.xml", "200", NEW);
		AppViewControllerActivity activity = TestApp.start(OLD, appJson(url));
		assertEquals(Arrays.asList("HEAD /app.json"), mRequests);
		assertNotNull(activity.getControllerForBlock("old"));
	}

	@Test
	public void aMalformedUpdateFallsBackToTheBundledApp() throws Exception {
		String url = serve("/app.json", "200", "", "/app.xml", "200", "<app><block");
		TestApp.start(null, null);
		forgetUpdate();
		Files.write(new File(AppParser.JSON_PATH).toPath(), appJson(url).getBytes("UTF-8"));
		Files.write(new File(AppParser.XML_PATH).toPath(), OLD.getBytes("UTF-8"));
		AppResource.getInstance().onCreate();
		ShadowLooper.idleMainLooper();
		assertEquals("<app><block", ShadowToast.getTextOfLatestToast());
		assertEquals("Welcome", AppResource.getInstance().getBlockWithID("1").getName());
		assertNull(AppResource.getInstance().getBlockWithID("old"));
		assertEquals(OLD, new String(Files.readAllBytes(new File(AppParser.XML_PATH).toPath()), "UTF-8"));
	}

	@Test
	public void urlGetSendsItsRequest() throws Exception {
		String url = serve("/app.json", "304", "", "/ping", "200", "pong");
		AppViewControllerActivity activity = TestApp.start("<app><block id='1' type='Empty'><event name='tap' method='get'/></block>"
				+ "<view id='v'><segment anchor='top'><block id='1'/></segment></view></app>", appJson(url));
		mRequests.clear();
		StartTest.blocks(activity).getChildAt(0).performClick();
		for (int i = 0; i < 500 && mRequests.isEmpty(); i++)
			Thread.sleep(10);
		assertEquals(Arrays.asList("GET /ping"), mRequests);
	}

	@Test
	public void getRedirectGivesTheFinalUrl() throws Exception {
		String url = serve("/a", "302", "/b", "/b", "301", "/song.mp3", "/song.mp3", "200", "");
		assertEquals(url + "/song.mp3", HttpManager.getRedirect(null, url + "/a").getUrl());
		assertEquals(url + "/none", HttpManager.getRedirect(null, url + "/none").getUrl());
		assertEquals("not an url", HttpManager.getRedirect(null, "not an url").getUrl());
	}
}
