package com.soltatra.app;

import android.app.Activity;

/**
 * Plays the intent's "source" full screen.
 */
public class VideoPlayer extends Activity {
}
