package com.soltatra.app.datasource.remote;

import com.soltatra.app.datasource.PrimaryTable;

import java.util.HashMap;

/**
 * The table of a remote feed's items: "path" is the dot path of the items' array in the feed
 * (the feed itself when unset), "nextPage" the dot path of the next page's URL.
 */
public class RemotePrimaryTable extends PrimaryTable {
	public RemotePrimaryTable(HashMap<String, String> attributes) {
		super(attributes);
	}

	public String getPath() {
		return mAttributes.get("path");
	}

	public String getNextPagePath() {
		return mAttributes.get("nextPage");
	}
}
