/*
 * Script of type "media_play" that opens the VideoPlayer activity for the source taken from its
 * "source" key.
 */
package com.soltatra.app.models.other.scripts;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.soltatra.app.VideoPlayer;

public class PlayMediaScript extends Script {
	public String getType() {
		return "media_play";
	}

	private String getSource() {
		return expandKey("source");
	}

	public boolean exec(Activity context, View view) {
		Intent i = new Intent(context, VideoPlayer.class);
		// The extras "source" and "Reporting Value" carry the media location and the reporting
		// value to the player.
		i.putExtra("source", getSource());
		i.putExtra("Reporting Value", getReportingValue());
		context.startActivity(i);
		return true;
	}
};
