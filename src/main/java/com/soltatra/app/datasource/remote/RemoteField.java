package com.soltatra.app.datasource.remote;

import com.soltatra.app.datasource.Field;

import java.util.HashMap;

/**
 * A field of a remote table: its value's path in a feed item.
 */
public class RemoteField extends Field {
	public RemoteField(HashMap<String, String> attributes) {
		super(attributes);
	}
}
