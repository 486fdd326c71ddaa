package com.soltatra.app.datasource;

import java.util.HashMap;

/**
 * A column of a table, from a field element: name, and for remote tables the path of its value.
 */
public abstract class Field {
	protected HashMap<String, String> mAttributes;

	public Field(HashMap<String, String> attributes) {
		mAttributes = attributes;
	}

	public String getName() {
		return mAttributes.get("name");
	}
}
