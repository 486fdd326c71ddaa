// Stand-in for the Facebook SDK (com.facebook.android.Facebook): sign-in is not rebuilt, so there is never a
// session. authorize answers listener.onCancel(); dialog answers onCancel(); request fails with an IOException.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class Facebook {
	public interface DialogListener {
		void onComplete(Bundle values);
		void onCancel();
	}

	public Facebook(String appId) {
	}

	public boolean isSessionValid() {
		return false;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		listener.onCancel();
	}

	public void logout(Context context) {
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		listener.onCancel();
	}

	public String request(String graphPath, Bundle parameters, String httpMethod) throws IOException {
		throw new IOException("Not signed in");
	}
}
