package com.soltatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.soltatra.app.managers.HttpManager;
import com.soltatra.app.models.parsers.AppParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The app update at start, url_get and redirects, against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestsTest {
	/**
	 * The server's handler thread appends to this list while the test thread reads it, hence a
	 * copy-on-write list.
	 */
	private List<String> mRequests = new CopyOnWriteArrayList<String>();

	/** Answers each path (path, status, body, ...); a 3xx body is the Location. Records "METHOD path". */
	private String serve(String... answers) throws Exception {
		// Port 0 takes a free port, which is read back for the returned base URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			mRequests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
			int i = 0;
			// answers is read in triples of path, status and body. A path that is not listed gets
			// 404 with no body. For example, serve("/a", "302", "/b") answers /a with 302 and
			// Location /b.
			while (i < answers.length && !answers[i].equals(exchange.getRequestURI().getPath()))
				i += 3;
			int status = i < answers.length ? Integer.parseInt(answers[i + 1]) : 404;
			byte[] body = status == 404 || status / 100 == 3 ? new byte[0] : answers[i + 2].getBytes("UTF-8");
			if (status / 100 == 3)
				exchange.getResponseHeaders().add("Location", answers[i + 2]);
			// A length of -1 tells HttpServer that no body follows, which covers 404, 3xx and a
			// 200 with an empty body.
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private static String app(String id) {
		// The block runs the script "get" on tap, and appJson defines that script as a url_get of
		// /ping.
		return "<app><block id='" + id + "' type='Empty'><event name='tap' method='get'/></block>"
				+ "<view id='v'><segment anchor='top'><block id='" + id + "'/></segment></view></app>";
	}

	private static String appJson(String url) {
		// The update check goes to updateUrl. The requests the tests expect show it as HEAD
		// url/app.json followed by GET url/app.xml.
		return "{\"updateUrl\": \"" + url + "/app\", \"platformId\": \"android\", \"timestamp\": \"0\", \"requestTestAds\": \"false\","
				+ " \"scripts\": {\"get\": [{\"action\": \"url_get\", \"url\": \"" + url + "/ping\"}]}}";
	}

	private static String storedApp() throws Exception {
		return new String(Files.readAllBytes(Paths.get(AppParser.XML_PATH)), "UTF-8");
	}

	@After
	public void forgetUpdate() throws Exception {
		AppParser.clearOldDocs();
	}

	@Test
	public void anUpdateIsDownloadedStoredAndUsed() throws Exception {
		// a name of three-byte characters, longer than a read of the download
		String update = app("new").replace("type=", "name='" + "\u20ac".repeat(6000) + "' type=");
		String url = serve("/app.json", "200", "", "/app.xml", "200", update);
		AppViewControllerActivity activity = TestApp.start(app("old"), appJson(url));
		assertEquals(Arrays.asList("HEAD /app.json", "GET /app.xml"), mRequests);
		assertNotNull(activity.getControllerForBlock("new"));
		assertEquals(update, storedApp());
	}

	@Test
	public void notModifiedMeansNoUpdate() throws Exception {
		// A 304 on the HEAD stops the check, so app.xml is never fetched and the bundled block
		// "old" stays.
		String url = serve("/app.json", "304", "", "/app.xml", "200", app("new"));
		AppViewControllerActivity activity = TestApp.start(app("old"), appJson(url));
		assertEquals(Arrays.asList("HEAD /app.json"), mRequests);
		assertNotNull(activity.getControllerForBlock("old"));
	}

	@Test
	public void aMalformedUpdateFallsBackToTheBundledApp() throws Exception {
		// The download is cut off inside a tag. It is shown in a toast, and the stored file stays
		// the bundled app.
		String url = serve("/app.json", "200", "", "/app.xml", "200", "<app><block");
		TestApp.start(app("old"), appJson(url));
		assertEquals("<app><block", ShadowToast.getTextOfLatestToast());
		assertEquals("Welcome", AppResource.getInstance().getBlockWithID("1").getName());
		assertEquals(app("old"), storedApp());
	}

	@Test
	public void urlGetSendsItsRequest() throws Exception {
		String url = serve("/app.json", "304", "", "/ping", "200", "pong");
		AppViewControllerActivity activity = TestApp.start(app("1"), appJson(url));
		mRequests.clear();
		activity.getControllerForBlock("1").getBlock().handleEvent(activity, "tap", null);
		// url_get sends its request off the test thread, so this polls for up to 500 × 10 ms = 5
		// s.
		for (int i = 0; i < 500 && mRequests.isEmpty(); i++)
			Thread.sleep(10);
		assertEquals(Arrays.asList("GET /ping"), mRequests);
	}

	@Test
	public void getRedirectGivesTheFinalUrl() throws Exception {
		// /a redirects to /b, which redirects to /song.mp3. getRedirect follows both hops and
		// reports the last URL.
		String url = serve("/a", "302", "/b", "/b", "301", "/song.mp3", "/song.mp3", "200", "");
		assertEquals(url + "/song.mp3", HttpManager.getRedirect(null, url + "/a").getUrl());
	}
}
