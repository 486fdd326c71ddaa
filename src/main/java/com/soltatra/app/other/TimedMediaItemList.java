package com.soltatra.app.other;

import java.util.ArrayList;

/**
 * The timed items of a media, in playback order.
 */
public class TimedMediaItemList extends ArrayList<TimedMediaItem> {
	private TimedMediaItem mCurrentItem;

	/** The item the time has just entered; null while it stays in the same item or in none. */
	public TimedMediaItem checkItemChangeForTime(int ms) {
		TimedMediaItem current = null;
		for (TimedMediaItem item : this) {
			if (item.contains(ms)) {
				current = item;
				break;
			}
		}
		boolean changed = current != mCurrentItem;
		mCurrentItem = current;
		return changed ? current : null;
	}
}
