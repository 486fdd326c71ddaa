/*
 * Script of type "sound_play" that asks the shared app resource to play the audio source named by
 * its "source" key.
 */
package com.soltatra.app.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.soltatra.app.AppResource;

public class PlaySoundScript extends Script {
	public String getType() {
		return "sound_play";
	}

	private String getSource() {
		return expandKey("source");
	}

	public boolean exec(Activity context, View view) {
		AppResource.getInstance().playAudio(getSource());
		return true;
	}
};
