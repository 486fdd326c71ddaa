package com.soltatra.app.datasource.remote;

import com.soltatra.app.datasource.PrimaryTable;

import java.util.HashMap;

/**
 * The table of a remote feed's items.
 */
public class RemotePrimaryTable extends PrimaryTable {
	public RemotePrimaryTable(HashMap<String, String> attributes) {
		super(attributes);
	}
}
