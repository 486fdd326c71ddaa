package com.soltatra.app.models.other;

import com.soltatra.app.models.other.settings.Setting;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's navigation: its number of sections, and a setting per section.
 */
public class Nav extends EventHandler {
	private ArrayList<Setting> mSettings = new ArrayList<Setting>();

	public Nav(HashMap<String, String> attributes) {
		super(attributes);
	}

	public int getSections() {
		return getInt("sections", 0);
	}

	public void addSetting(Setting setting) {
		mSettings.add(setting);
	}

	public ArrayList<Setting> getSettings() {
		return mSettings;
	}
}
