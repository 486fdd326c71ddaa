package com.soltatra.app.other;

import android.os.SystemClock;

/**
 * Counts the seconds a media has played: the time between each start and the pause after it.
 */
public class VideoTimeTracker {
	private long mViewedMs;
	private long mStartedAt = -1;

	public void start() {
		if (mStartedAt < 0)
			mStartedAt = SystemClock.elapsedRealtime();
	}

	public void pause() {
		if (mStartedAt >= 0)
			mViewedMs += SystemClock.elapsedRealtime() - mStartedAt;
		mStartedAt = -1;
	}

	public int getSecondsViewed() {
		long running = mStartedAt < 0 ? 0 : SystemClock.elapsedRealtime() - mStartedAt;
		return (int) ((mViewedMs + running) / 1000);
	}
}
