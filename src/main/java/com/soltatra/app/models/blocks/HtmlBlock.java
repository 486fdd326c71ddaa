/*
 * This is the model for type Html. The url and markUp attributes are separate and each is null
 * when absent; no getter chooses between them.
 */
package com.soltatra.app.models.blocks;

import java.util.HashMap;

/**
 * A web page: its URL, or its markup.
 */
public class HtmlBlock extends Block {
	public HtmlBlock(HashMap<String, String> attributes) {
		super(attributes);
	}

	public String getUrl() {
		return getValue("url");
	}

	public String getMarkUp() {
		return getValue("markUp");
	}

	public boolean enableZoom() {
		return getBool("enableZoom");
	}

	public String getPlayerURL() {
		return getValue("playerURL");
	}
}
