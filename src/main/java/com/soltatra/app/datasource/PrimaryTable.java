package com.soltatra.app.datasource;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A table of a data source, from a table element, with its fields.
 */
public abstract class PrimaryTable {
	protected HashMap<String, String> mAttributes;
	protected ArrayList<Field> mFields = new ArrayList<Field>();

	public PrimaryTable(HashMap<String, String> attributes) {
		mAttributes = attributes;
	}

	public String getName() {
		return mAttributes.get("name");
	}

	public void addField(Field field) {
		mFields.add(field);
	}

	public ArrayList<Field> getFields() {
		return mFields;
	}
}
