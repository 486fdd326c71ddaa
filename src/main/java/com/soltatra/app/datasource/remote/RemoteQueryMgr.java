package com.soltatra.app.datasource.remote;

import android.os.Handler;
import android.os.Looper;

import com.soltatra.app.controllers.blocks.BlockViewController;
import com.soltatra.app.datasource.DataObject;
import com.soltatra.app.datasource.Field;
import com.soltatra.app.datasource.QueryMgr;
import com.soltatra.app.datasource.QueryResults;
import com.soltatra.app.managers.HttpManager;
import com.soltatra.app.managers.LogMgr;
import com.soltatra.app.util.Util;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Queries one table of a remote feed, on a background thread. The first query fetches the feed
 * and gives no results until it has come; then the controllers that follow the table refresh,
 * on the UI thread. A feed that cannot be fetched gives no rows. Paging: the table's nextPage
 * path names the next page's URL in the feed (relative to the page's); fetchMoreResults appends
 * that page's rows and tells the controllers, from the background thread.
 */
public class RemoteQueryMgr extends QueryMgr {
	private static final String CLASS_TAG = RemoteQueryMgr.class.getSimpleName();
	private String mUrl;
	private RemotePrimaryTable mTable;
	private volatile String mNextUrl;
	private boolean mLoading;

	RemoteQueryMgr(String url, RemotePrimaryTable table) {
		mUrl = url;
		mTable = table;
	}

	@Override
	protected QueryResults runQuery() {
		if (!mLoading) {
			mLoading = true;
			load(mUrl, false);
		}
		return null;
	}

	@Override
	public boolean hasMoreResults() {
		return mNextUrl != null;
	}

	/** Fetches the next page, unless a fetch is under way. */
	@Override
	public synchronized void fetchMoreResults() {
		if (!mLoading && hasMoreResults()) {
			mLoading = true;
			load(mNextUrl, true);
		}
	}

	private void load(final String url, final boolean append) {
		new Thread(CLASS_TAG) {
			@Override
			public void run() {
				QueryResults results = null;
				String error = null;
				try {
					results = fetch(url, append);
				} catch (Exception e) {
					LogMgr.warn(CLASS_TAG, "Cannot fetch " + url + ": " + e);
					error = e.toString();
				}
				final ArrayList<BlockViewController> delegates;
				synchronized (RemoteQueryMgr.this) {
					mLoading = false;
					if (results != null)
						mResults = results;
					else if (!append)
						mResults = new QueryResults(new ArrayList<DataObject>());
					delegates = new ArrayList<BlockViewController>(mDelegates);
				}
				if (!append) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							for (BlockViewController delegate : delegates)
								delegate.refresh();
						}
					});
				} else {
					for (BlockViewController delegate : delegates) {
						if (results != null)
							delegate.didFinishAppendWithResults(RemoteQueryMgr.this, results);
						else
							delegate.didFailAppendWithError(RemoteQueryMgr.this, error);
					}
				}
			}
		}.start();
	}

	/** The page's rows, after the current ones when appending; keeps the page's next URL. */
	private QueryResults fetch(String url, boolean append) throws Exception {
		HttpResponse response = HttpManager.execute(new HttpGet(url));
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
			throw new IOException(response.getStatusLine().toString());
		Object feed = new JSONTokener(EntityUtils.toString(response.getEntity(), "UTF-8")).nextValue();
		Object items = mTable.getPath() == null ? feed : getValueAtPath(feed, mTable.getPath());
		ArrayList<DataObject> rows = new ArrayList<DataObject>();
		if (append)
			rows.addAll(mResults.getRows());
		for (int i = 0; items instanceof JSONArray && i < ((JSONArray) items).length(); i++) {
			HashMap<String, String> values = new HashMap<String, String>();
			for (Field field : mTable.getFields()) {
				Object value = getValueAtPath(((JSONArray) items).opt(i), ((RemoteField) field).getPath());
				values.put(field.getName(), value == null ? null : value.toString());
			}
			rows.add(new DataObject(values));
		}
		Object next = getValueAtPath(feed, mTable.getNextPagePath());
		mNextUrl = next == null || next.toString().length() == 0 ? null : new URL(new URL(url), next.toString()).toString();
		QueryResults results = new QueryResults(rows);
		if (append)
			results.setCursorIndex(mResults.getCursorIndex());
		return results;
	}

	/**
	 * The value at a dot path: each name picks an object's member, a number an array's element
	 * ("data.items", "images.0.url"). Null for a missing value or a null path.
	 */
	private static Object getValueAtPath(Object value, String path) {
		if (path == null)
			return null;
		for (String name : path.split("\\."))
			value = value instanceof JSONObject ? ((JSONObject) value).opt(name)
					: value instanceof JSONArray ? ((JSONArray) value).opt(Util.getInt(name, -1)) : null;
		return value == JSONObject.NULL ? null : value;
	}
}
