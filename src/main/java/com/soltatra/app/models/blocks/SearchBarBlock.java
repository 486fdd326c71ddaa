/*
 * This is the model for type SearchBar. It exposes the feed path, the text, the placeholder, the
 * result key and the input flags.
 */
package com.soltatra.app.models.blocks;

import com.soltatra.app.models.other.DataSourcePath;
import com.soltatra.app.util.Util;

import java.util.HashMap;

/**
 * A search box.
 */
public class SearchBarBlock extends Block {
	public SearchBarBlock(HashMap<String, String> attributes) {
		super(attributes);
	}

	/**
	 * Raw feed path, also listed by Block.getDataSourcePaths; null when absent.
	 */
	public DataSourcePath getFeed() {
		return getDataSourcePath("feed");
	}

	public String getText() {
		return getValue("text");
	}

	public String getPlaceHolder() {
		return getValue("placeHolder");
	}

	public String getResultKey() {
		// Passed through Util.blankIfNull, unlike the other string getters here.
		return Util.blankIfNull(getValue("resultKey"));
	}

	public boolean isEmptyInputAllowed() {
		return getBool("emptyInputAllowed");
	}

	public boolean showsKeyboard() {
		return getBool("showsKeyboard");
	}
}
