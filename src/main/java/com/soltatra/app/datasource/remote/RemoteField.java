package com.soltatra.app.datasource.remote;

import com.soltatra.app.datasource.Field;

import java.util.HashMap;

/**
 * A field of a remote table: its value's path in a feed item ("path", a dot path; the field's
 * name when unset).
 */
public class RemoteField extends Field {
	public RemoteField(HashMap<String, String> attributes) {
		super(attributes);
	}

	public String getPath() {
		return mAttributes.get("path") == null ? getName() : mAttributes.get("path");
	}
}
