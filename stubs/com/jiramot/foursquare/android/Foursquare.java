// Stand-in for the Foursquare OAuth library (com.jiramot.foursquare.android): sign-in is not rebuilt.
// authorize(context, listener) always answers listener.onCancel(), posted on the main thread.
package com.jiramot.foursquare.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Foursquare {
	public interface DialogListener {
		void onComplete(Bundle values);
		void onFoursquareError(FoursquareError e);
		void onError(DialogError e);
		void onCancel();
	}

	public Foursquare(String clientId, String redirectUri) {
	}

	public void authorize(Context context, final DialogListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onCancel();
			}
		});
	}
}
