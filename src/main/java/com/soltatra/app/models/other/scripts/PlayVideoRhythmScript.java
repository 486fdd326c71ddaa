package com.soltatra.app.models.other.scripts;

import android.app.Activity;
import android.view.View;

/**
 * Script of type "media_play_rhythm" whose exec does nothing and reports success.
 */
public class PlayVideoRhythmScript extends Script {
	public String getType() {
		return "media_play_rhythm";
	}

	public boolean exec(Activity context, View view) {
		return true;
	}
};
