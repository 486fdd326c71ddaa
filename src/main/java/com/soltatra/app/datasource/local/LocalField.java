package com.soltatra.app.datasource.local;

import com.soltatra.app.datasource.Field;

import java.util.HashMap;

/**
 * A column of a local table.
 */
public class LocalField extends Field {
	public LocalField(HashMap<String, String> attributes) {
		super(attributes);
	}
}
