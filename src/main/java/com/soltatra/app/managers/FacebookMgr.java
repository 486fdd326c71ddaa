package com.soltatra.app.managers;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * Signs in to Facebook and shares through it.
 */
public class FacebookMgr {
	public static FacebookMgr getInstance(Activity context) {
		return null;
	}

	public void login(Activity context) {
	}

	public void logout(Activity context) {
	}

	public void publishStoryWithPrompt(Activity context, String prompt, String linkText, String linkUrl, String imageUrl,
			String imageLinkUrl, String description, boolean isSilent, String reportingValue) {
	}

	public void uploadImage(Activity context, Bitmap bitmap, String caption, String reportingValue) {
	}
}
