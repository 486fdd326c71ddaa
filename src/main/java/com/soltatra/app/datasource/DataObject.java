package com.soltatra.app.datasource;

import java.util.HashMap;

/**
 * One row of a data source's table: its values by column name.
 */
public class DataObject {
	protected HashMap<String, String> mValues;

	public DataObject(HashMap<String, String> values) {
		mValues = values;
	}

	public String getObjectForKey(String key) {
		return mValues.get(key);
	}
}
