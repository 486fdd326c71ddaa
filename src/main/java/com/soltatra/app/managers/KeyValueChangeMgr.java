/*
 * Publishes integer values under string keys to registered listeners and remembers the last value
 * of each key, so a listener added later receives that value immediately. The remembered values
 * live in a static map shared by every instance, while each instance keeps its own listener lists.
 * The data-source methods turn a path into a highlight key and otherwise behave like the plain key
 * methods; a null path is ignored.
 */
package com.soltatra.app.managers;

import com.soltatra.app.AppResource;
import com.soltatra.app.datasource.DataSource;
import com.soltatra.app.models.other.DataSourcePath;
import com.soltatra.app.other.listener.OnKeyValueChangeListener;
import com.soltatra.app.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyValueChangeMgr {
	private static final String DATASOURCE_HIGHLIGHT = "_highlight";

	/**
	 * Static: a value notified through one instance is replayed to listeners added on any other
	 * instance.
	 */
	private static Map<String, Integer> mKeyValues = new HashMap<String, Integer>();
	private Map<String, List<OnKeyValueChangeListener>> mKeyValueChangeListeners = new HashMap<String, List<OnKeyValueChangeListener>>();

	/**
	 * A listener added twice is called twice per change. A stored value is replayed at once with
	 * grouping 1.
	 */
	public void addOnKeyValueChangeListener(String key, OnKeyValueChangeListener listener) {
		List<OnKeyValueChangeListener> listeners = mKeyValueChangeListeners.get(key);
		if (listeners == null) {
			listeners = new ArrayList<OnKeyValueChangeListener>();
			mKeyValueChangeListeners.put(key, listeners);
		}
		listeners.add(listener);
		Integer value = mKeyValues.get(key);
		if (value != null) {
			listener.valueChanged(value, 1);
		}
	}

	public void addDSCursorChangedListener(DataSourcePath path, OnKeyValueChangeListener listener) {
		if (path != null) {
			addOnKeyValueChangeListener(
					generateKeyForDatasourceHighlight(AppResource.getDataSourceWithDataSourcePath(path), path.getTable()),
					listener);
		}
	}

	public void notifyValueChanged(String key, int value, int grouping) {
		List<OnKeyValueChangeListener> listeners = mKeyValueChangeListeners.get(key);
		// Stored even when no listener exists yet, so it can be replayed on registration.
		mKeyValues.put(key, value);
		if (listeners != null) {
			for (OnKeyValueChangeListener listener : listeners) {
				listener.valueChanged(value, grouping);
			}
		}
	}

	public void notifyValueChanged(String key, int value) {
		notifyValueChanged(key, value, 1);
	}

	public void notifyDSCursorChanged(DataSourcePath path, int value) {
		if (path != null) {
			notifyValueChanged(
					generateKeyForDatasourceHighlight(AppResource.getDataSourceWithDataSourcePath(path), path.getTable()),
					value);
		}
	}

	public void notifyDSCursorChanged(DataSourcePath path, int value, int grouping) {
		if (path != null) {
			notifyValueChanged(
					generateKeyForDatasourceHighlight(AppResource.getDataSourceWithDataSourcePath(path), path.getTable()),
					value, grouping);
		}
	}

	/**
	 * For data source id news and table items, the key is news_items_highlight; a null table gives
	 * news__highlight.
	 */
	public static String generateKeyForDatasourceHighlight(DataSource ds, String databaseTableName) {
		return String.format("%s_%s%s", ds.getDataSourceID(), Util.blankIfNull(databaseTableName), DATASOURCE_HIGHLIGHT);
	}
}
