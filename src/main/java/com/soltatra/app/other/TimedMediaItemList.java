package com.soltatra.app.other;

import java.util.ArrayList;

/**
 * The timed items of a media, in playback order.
 */
public class TimedMediaItemList extends ArrayList<TimedMediaItem> {
	public TimedMediaItem checkItemChangeForTime(int ms) {
		return null;
	}
}
