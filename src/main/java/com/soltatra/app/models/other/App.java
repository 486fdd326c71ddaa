/*
 * Stores the parsed app element and indexes its nav, blocks, views and data sources by id. It
 * answers lookups, the start view and app-wide flags.
 */
package com.soltatra.app.models.other;

import com.soltatra.app.datasource.DataSource;
import com.soltatra.app.models.blocks.Block;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The app element and everything app.xml declares in it: nav, blocks, views and data sources.
 */
public class App extends EventHandler {
	public enum DEVICE_CLASS { PHONE, TABLET, GTV }

	private Nav mNav;
	private HashMap<String, Block> mBlocks = new HashMap<String, Block>();
	/**
	 * Views keep their insertion order, so the fallback in getStartView is the first view put. In
	 * each of these maps a repeated id replaces the earlier entry.
	 */
	private LinkedHashMap<String, ESView> mViews = new LinkedHashMap<String, ESView>();
	private HashMap<String, DataSource> mDataSources = new HashMap<String, DataSource>();

	public App(HashMap<String, String> attributes) {
		super(attributes);
	}

	/**
	 * Each call creates and stores a new Nav, replacing any earlier one; getNav() returns null
	 * before the first call.
	 */
	public Nav getNav(HashMap<String, String> attributes) {
		mNav = new Nav(attributes);
		return mNav;
	}

	public Nav getNav() {
		return mNav;
	}

	public void putBlock(Block block) {
		mBlocks.put(block.getBlockID(), block);
	}

	public Block getBlockByBlockID(String id) {
		return mBlocks.get(id);
	}

	public void putView(ESView view) {
		mViews.put(view.getViewID(), view);
	}

	/** The view named by the app's startView attribute, else the first view. */
	public ESView getStartView() {
		ESView view = mViews.get(mAttributes.get("startView"));
		// With views a and b put and startView "x", the lookup misses and a is returned. With no
		// views, the result is null.
		return (view != null || mViews.isEmpty()) ? view : mViews.values().iterator().next();
	}

	public void putDataSource(DataSource dataSource) {
		mDataSources.put(dataSource.getDataSourceID(), dataSource);
	}

	public DataSource getDataSource(String id) {
		return mDataSources.get(id);
	}

	public boolean isIris() {
		return getBool("iris");
	}

	public boolean isRequestTestAds() {
		return getBool("requestTestAds");
	}

	public String getAdReportingTargetting() {
		return getValue("adReportingTargetting");
	}

	public DEVICE_CLASS getDeviceClass() {
		try {
			// Enum.valueOf needs the exact constant name, such as "TABLET". A null or unknown
			// value throws, which is caught and gives PHONE.
			return DEVICE_CLASS.valueOf(getValue("deviceClass"));
		} catch (Exception e) {
			return DEVICE_CLASS.PHONE;
		}
	}
}
