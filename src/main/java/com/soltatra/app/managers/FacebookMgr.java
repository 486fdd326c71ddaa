package com.soltatra.app.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.android.Facebook;
import com.soltatra.app.AppResource;
import com.soltatra.app.models.other.scripts.ESPrivateData;
import com.soltatra.app.reporting.ReportingMgr.ReportingLogResult;
import com.soltatra.app.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that signs in to Facebook and shares through it, built as FoursquareMgr is. An action
 * without a session signs in first. Every outcome is reported as a view event ("facebookLogin…",
 * "facebookPost…" or "facebookUpload…", then "Success" or "Failure"), and shares are logged.
 */
public class FacebookMgr {
	private static final String SHARE_TYPE = "facebook";
	private static final String TAG = FacebookMgr.class.getSimpleName();
	private static final String[] PERMISSIONS = { "publish_stream" };
	private static FacebookMgr mInstance;

	private Facebook mFacebook;

	private FacebookMgr() {
		mFacebook = new Facebook(Util.getESPrivateString(ESPrivateData.ESFacebookAppId));
	}

	/**
	 * Returns null, after showing an alert, when no app id is configured, so callers must handle
	 * null.
	 */
	public static FacebookMgr getInstance(Activity context) {
		if (Util.getESPrivateString(ESPrivateData.ESFacebookAppId) == null) {
			new AlertDialog.Builder(context).setTitle("Warning").setMessage("A Facebook Application ID must be specified")
					.create().show();
			return null;
		}
		if (mInstance == null) {
			mInstance = new FacebookMgr();
		}
		return mInstance;
	}

	public void login(Activity context) {
		withSession(context, new Action("facebookLogin", null));
	}

	public void logout(Activity context) {
		mFacebook.logout(context);
	}

	/**
	 * Posts a story: the user sees the stream.publish dialog with the prompt, or, when silent, it
	 * is posted at once.
	 */
	public void publishStoryWithPrompt(final Activity context, String prompt, String linkText, String linkUrl, String imageUrl,
			String imageLinkUrl, String description, final boolean isSilent, String reportingValue) {
		final Action post = new Action("facebookPost", reportingValue) {
			void run() {
				if (isSilent) {
					request(this);
				} else {
					mFacebook.dialog(context, "stream.publish", mParams, new Facebook.DialogListener() {
						public void onComplete(Bundle values) {
							finish(values.getString("post_id") != null);
						}

						public void onCancel() {
							finish(false);
						}
					});
				}
			}
		};
		try {
			JSONObject image = new JSONObject().put("type", "image").put("src", imageUrl).put("href", imageLinkUrl);
			post.mParams.putString("attachment", new JSONObject().put("name", linkText).put("href", linkUrl)
					.put("description", description).put("media", new JSONArray().put(image)).toString());
		} catch (JSONException e) {
			LogMgr.error(TAG, "JSONException", e);
		}
		post.mParams.putString("user_message_prompt", prompt);
		post.mParams.putString("method", "stream.publish");
		withSession(context, post);
	}

	/** Uploads the image with its caption; without an image the upload fails. */
	public void uploadImage(Activity context, Bitmap bitmap, String caption, String reportingValue) {
		Action upload = new Action("facebookUpload", reportingValue) {
			void run() {
				request(this);
			}
		};
		if (bitmap == null) {
			upload.finish(false);
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		upload.mParams.putString("method", "photos.upload");
		upload.mParams.putByteArray("picture", out.toByteArray());
		upload.mParams.putString("caption", caption);
		withSession(context, upload);
	}

	/** Runs the action now with a session, else after the user signs in. */
	private void withSession(Activity context, Action action) {
		if (mFacebook.isSessionValid()) {
			action.run();
		} else {
			mFacebook.authorize(context, PERMISSIONS, action);
		}
	}

	/** Sends the action's request off the UI thread. */
	private void request(final Action action) {
		new Thread() {
			public void run() {
				try {
					mFacebook.request(null, action.mParams, "POST");
					action.finish(true);
				} catch (IOException e) {
					LogMgr.warn(TAG, e);
					action.finish(false);
				}
			}
		}.start();
	}

	/**
	 * An action and its outcome. As the sign-in listener, a completed sign-in runs it and a cancel
	 * fails it. A share (an action with a reporting value) is logged as requested, then with its
	 * result.
	 */
	private class Action implements Facebook.DialogListener {
		final String mEvent;
		final String mReportingValue;
		final Bundle mParams = new Bundle();

		Action(String event, String reportingValue) {
			mEvent = event;
			mReportingValue = reportingValue;
			if (reportingValue != null) {
				TrackingMgr.getInstance().logShare(SHARE_TYPE, reportingValue, ReportingLogResult.Requested);
			}
		}

		void run() {
			finish(true);
		}

		void finish(boolean succeeded) {
			if (mReportingValue != null) {
				TrackingMgr.getInstance().logShare(SHARE_TYPE, mReportingValue,
						succeeded ? ReportingLogResult.Succeeded : ReportingLogResult.Failed);
			}
			AppResource.getInstance().handleViewEventUsingHandler(mEvent + (succeeded ? "Success" : "Failure"));
		}

		public void onComplete(Bundle values) {
			run();
		}

		public void onCancel() {
			finish(false);
		}
	}
}
