package com.soltatra.app.models.other;

import com.soltatra.app.models.other.settings.Setting;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A view element: its segments by anchor, settings and events.
 */
public class ESView extends EventHandler {
	private HashMap<String, Segment> mSegments = new HashMap<String, Segment>();
	private ArrayList<Setting> mSettings = new ArrayList<Setting>();

	public ESView(HashMap<String, String> attributes) {
		super(attributes);
	}

	public String getViewID() {
		return mAttributes.get("id");
	}

	/** The name the view is reported under: its reportingName, else its name. */
	public String getReportingName() {
		String name = getValue("reportingName");
		return name != null ? name : getValue("name");
	}

	public void putSegment(String anchor, Segment segment) {
		mSegments.put(anchor, segment);
	}

	public Segment getSegment(String anchor) {
		return mSegments.get(anchor);
	}

	public void addSetting(Setting setting) {
		mSettings.add(setting);
	}
}
