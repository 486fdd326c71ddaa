package com.soltatra.app.datasource.local;

import com.soltatra.app.datasource.PrimaryTable;

import java.util.HashMap;

/**
 * A table of a local data source's SQLite database.
 */
public class LocalPrimaryTable extends PrimaryTable {
	public LocalPrimaryTable(HashMap<String, String> attributes) {
		super(attributes);
	}
}
