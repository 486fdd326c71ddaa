package com.soltatra.app.models.other.settings;

import java.util.HashMap;

/**
 * A column of a timed data source whose value goes into the dictionary.
 */
public class MediaFilterSetting extends Setting {
	public MediaFilterSetting(HashMap<String, String> attributes) {
		super(attributes);
	}

	public String getColumnName() {
		return getValue("columnName");
	}

	public String getColumnValueVariable() {
		return getValue("columnValueVariable");
	}
}
