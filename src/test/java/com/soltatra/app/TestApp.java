package com.soltatra.app;

import com.soltatra.app.models.parsers.AppParser;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.util.Map;

/**
 * Test helper: starts the program on an app written by the test, as a user's stored copy would
 * be, and serves files over HTTP on 127.0.0.1.
 */
public class TestApp {
	/**
	 * Stores app.xml, app.json and the other files (name, content, ...) in the documents folder and
	 * starts the app as a new process would: the launcher activity reads the app. A null app.xml
	 * and app.json start the bundled app.
	 */
	public static AppViewControllerActivity start(String appXml, String appJson, String... files) throws Exception {
		for (Field field : AppParser.class.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
				field.setAccessible(true);
				field.set(null, field.getType() == boolean.class ? (Object) false : field.getType() == int.class ? (Object) 0 : null);
			}
		}
		AppParser.clearOldDocs();
		write(AppParser.XML_PATH, appXml);
		write(AppParser.JSON_PATH, appJson);
		for (int i = 0; i + 1 < files.length; i += 2)
			write(AppResource.getDocumentsPathForFile(files[i]), files[i + 1]);
		AppViewControllerActivity activity = Robolectric.buildActivity(AppViewControllerActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private static void write(String path, String content) throws Exception {
		if (content == null)
			return;
		FileWriter out = new FileWriter(new File(path));
		out.write(content);
		out.close();
	}

	/** Serves each path's body (status 200) on 127.0.0.1; returns "http://127.0.0.1:port". */
	public static String serve(final Map<String, String> bodies) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = bodies.get(exchange.getRequestURI().getPath());
			byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
			exchange.sendResponseHeaders(body == null ? 404 : 200, "HEAD".equals(exchange.getRequestMethod()) || bytes.length == 0 ? -1 : bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}
}
