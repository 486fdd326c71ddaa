package com.soltatra.app.other;

/**
 * Counts the seconds a media has played.
 */
public class VideoTimeTracker {
	public void start() {
	}

	public void pause() {
	}

	public int getSecondsViewed() {
		return 0;
	}
}
