package com.soltatra.app.models.other;

import android.app.Activity;
import android.view.View;

import com.soltatra.app.controllers.blocks.BlockViewController;
import com.soltatra.app.models.other.scripts.Script;
import com.soltatra.app.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An element of app.xml (app, view, block, setting): its attributes, read as values, and its
 * events, each running the scripts of an app.json script list.
 */
public class EventHandler {
	protected HashMap<String, String> mAttributes;
	private HashMap<String, ArrayList<Script>> mEvents = new HashMap<String, ArrayList<Script>>();

	public EventHandler(HashMap<String, String> attributes) {
		mAttributes = attributes;
	}

	/** The attribute as a value: its data and dictionary references expanded; null when absent. */
	protected String getValue(String name) {
		return Util.expandValue(mAttributes.get(name));
	}

	protected int getInt(String name, int defaultValue) {
		return Util.getInt(getValue(name), defaultValue);
	}

	protected boolean getBool(String name) {
		return Util.getBool(getValue(name));
	}

	protected int getColor(String name) {
		return Util.getColor(getValue(name));
	}

	protected DataSourcePath getDataSourcePath(String name) {
		String path = mAttributes.get(name);
		return path == null ? null : new DataSourcePath(path);
	}

	public void addEvent(String name, ArrayList<Script> scripts) {
		mEvents.put(name, scripts);
	}

	public boolean handlesEvent(String name) {
		return mEvents.containsKey(name);
	}

	/**
	 * Runs the event's scripts, and tells whether there were any. A block shown in a row of a
	 * pattern layout first moves the shared cursor back to its row (its controller's listener).
	 */
	public boolean handleEvent(Activity context, String name, View view) {
		ArrayList<Script> scripts = mEvents.get(name);
		if (scripts == null)
			return false;
		for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
			Object tag = ((View) v).getTag();
			if (tag instanceof BlockViewController && ((BlockViewController) tag).getEventListener() != null) {
				((BlockViewController) tag).getEventListener().eventTriggered();
				break;
			}
		}
		return runScripts(context, scripts, view);
	}

	public static boolean runScripts(Activity context, ArrayList<Script> scripts, View view) {
		for (Script script : scripts)
			script.exec(context, view);
		return scripts.size() > 0;
	}
}
