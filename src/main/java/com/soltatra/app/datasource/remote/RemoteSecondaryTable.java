package com.soltatra.app.datasource.remote;

import com.soltatra.app.datasource.Field;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A second table of a remote feed.
 */
public class RemoteSecondaryTable {
	private HashMap<String, String> mAttributes;
	private ArrayList<Field> mFields = new ArrayList<Field>();

	public RemoteSecondaryTable(HashMap<String, String> attributes) {
		mAttributes = attributes;
	}

	public void addField(Field field) {
		mFields.add(field);
	}
}
