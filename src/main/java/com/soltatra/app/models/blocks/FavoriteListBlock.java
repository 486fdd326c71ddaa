package com.soltatra.app.models.blocks;

import com.soltatra.app.models.other.DataSourcePath;

import java.util.HashMap;

/**
 * A list of the favorites stored for its feed.
 */
public class FavoriteListBlock extends ListBlock {
	public FavoriteListBlock(HashMap<String, String> attributes) {
		super(attributes);
	}

	public DataSourcePath getFeed() {
		return getDataSourcePath("feed");
	}
}
