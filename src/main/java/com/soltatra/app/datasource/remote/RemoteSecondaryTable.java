package com.soltatra.app.datasource.remote;

import java.util.HashMap;

/**
 * A second table of a remote feed: its rows are found at its own path of the same feed.
 */
public class RemoteSecondaryTable extends RemotePrimaryTable {
	public RemoteSecondaryTable(HashMap<String, String> attributes) {
		super(attributes);
	}
}
