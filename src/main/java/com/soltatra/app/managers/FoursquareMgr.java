/*
 * Runs a Foursquare check-in flow: it authorizes through the Foursquare library's dialog, shows a
 * post dialog where the user edits the comment, then posts the check-in on a background thread and
 * reports the outcome as string view events. One shared instance keeps the OAuth token in memory,
 * so once it is set, later logins and check-ins skip authorization. mPendingAction gates the flow:
 * a login or non-silent check-in is refused while an action is pending, and finishWithSuccess or
 * finishWithFailure resets it to None. Results reach the screens either directly on the calling
 * activity or through AppResource's handler.
 */
package com.soltatra.app.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soltatra.app.AppResource;
import com.soltatra.app.AppViewControllerActivity;
import com.soltatra.app.R;
import com.soltatra.app.models.other.scripts.ESPrivateData;
import com.soltatra.app.reporting.ReportingMgr;
import com.soltatra.app.util.URLRequest;
import com.soltatra.app.util.URLRequestDelegate;
import com.soltatra.app.util.Util;
import com.jiramot.foursquare.android.DialogError;
import com.jiramot.foursquare.android.Foursquare;
import com.jiramot.foursquare.android.FoursquareError;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FoursquareMgr {
	private static final String SHARE_TYPE = "foursquare";
	private static final String TAG = Foursquare.class.getSimpleName();
	/**
	 * Created lazily by getInstance and, being static, kept for the life of the process together
	 * with its token.
	 */
	private static FoursquareMgr mInstance;

	private String CALLBACK_URL = "callback://done";
	private Foursquare mFoursquare;
	/**
	 * Assigned only in FoursquareAuthenDialogListener.onComplete and null before it. Once set,
	 * each later login reports success at once and check-ins go straight to the post dialog.
	 */
	private String mOauthAccessToken;
	private FoursquarePostDialog mPostView;
	/**
	 * The check-in whose comment the post dialog edits; finishing a check-in clears it.
	 */
	private FoursquareCheckIn mPendingCheckin;
	private ProgressDialog mBusyDialog;

	private enum FoursquareMgrAction {
		None, Login, Checkin
	}

	/**
	 * None when idle. The only other value this class ever sets is Checkin, so the finish methods
	 * treat every other state as a login.
	 */
	private FoursquareMgrAction mPendingAction;

	private FoursquareMgr() {
		mFoursquare = new Foursquare(Util.getESPrivateString(ESPrivateData.ESFoursquareClientId), CALLBACK_URL);
		mPendingAction = FoursquareMgrAction.None;
	}

	/**
	 * When no Foursquare client id is configured, shows a warning dialog on the given activity and
	 * returns null, so callers must check for null. Otherwise it returns the shared instance,
	 * creating it on first use.
	 */
	public static FoursquareMgr getInstance(Activity context) {
		if (Util.getESPrivateString(ESPrivateData.ESFoursquareClientId) == null) {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
			alertBuilder.setTitle("Warning");
			alertBuilder.setMessage("A Foursquare Applicaton ID must be specified");
			alertBuilder.create().show();
			return null;
		}

		if (mInstance == null) {
			mInstance = new FoursquareMgr();
		}
		return mInstance;
	}

	/**
	 * Reports foursquareLoginFailure directly on the activity if an action is pending, and
	 * foursquareLoginSuccess at once if a token is held. Otherwise the result arrives later as a
	 * handler-based event from FoursquareAuthenDialogListener.
	 */
	public void login(AppViewControllerActivity activity) {
		if (mPendingAction != FoursquareMgrAction.None) {
			LogMgr.warn(TAG, String.format("Action already pending %s", mPendingAction));
			activity.handleESViewEvent("foursquareLoginFailure");
		} else if (this.mOauthAccessToken == null) {
			mFoursquare.authorize(activity, new FoursquareAuthenDialogListener());
		} else {
			activity.handleESViewEvent("foursquareLoginSuccess");
		}
	}

	/**
	 * A silent check-in is sent right away, with no dialog, no pending state and no result events.
	 * A non-silent one becomes the pending check-in, then either authorizes first or opens the
	 * post dialog, and the dialog's post button sends it.
	 */
	public void checkinVenueName(Context context, String venueName, String venueId, String comment, String reportingValue,
			boolean isSilent) {
		FoursquareCheckIn checkin = new FoursquareCheckIn(venueName, venueId, comment, reportingValue);
		if (isSilent) {
			checkin.checkIn(true);
		} else if (this.mPendingAction != FoursquareMgrAction.None) {
			LogMgr.warn(TAG, String.format("Action is already pending %s", mPendingAction));
			if (!(context instanceof AppViewControllerActivity)) {
				// The failure event needs an AppViewControllerActivity, so a plain context is
				// swapped for the current activity.
				context = (AppViewControllerActivity) AppResource.getInstance().getCurrentActivity();
			}
			((AppViewControllerActivity) context).handleESViewEvent("foursquareCheckinFailure");
		} else {
			this.mPendingAction = FoursquareMgrAction.Checkin;
			this.mPendingCheckin = checkin;
			// The post dialog is built on the context passed here, and reused until a check-in
			// comes from another one (the first may have finished). Its callbacks read
			// mPendingCheckin, so the text typed by the user replaces the comment passed in.
			if (mPostView == null || ((ContextThemeWrapper) mPostView.getContext()).getBaseContext() != context) {
				mPostView = new FoursquarePostDialog(context, new FoursquarePostDialogListener() {
					public void didFinishWithText(String text) {
						mPendingCheckin.comment = text;
						mPostView.dismiss();
						showBusyDialog();
						mPendingCheckin.checkIn(false);
					}

					public void didCancel() {
						mPostView.dismiss();
						finishWithFailure();
					}
				});
			}
			if (mOauthAccessToken == null) {
				mFoursquare.authorize(context, new FoursquareAuthenDialogListener());
			} else {
				showPostView();
			}
		}
	}

	/**
	 * Reuses one non-cancelable progress dialog, shown through the current activity's showDialog
	 * under a fixed id. The current activity must be an AppViewControllerActivity for the cast to
	 * succeed.
	 */
	private void showBusyDialog() {
		AppViewControllerActivity context = (AppViewControllerActivity) AppResource.getInstance().getCurrentActivity();
		if (mBusyDialog == null) {
			this.mBusyDialog = new ProgressDialog(context);
			this.mBusyDialog.setCancelable(false);
		}
		this.mBusyDialog.setMessage(" ... ");
		context.showDialog(61430, mBusyDialog);
	}

	private void removeBusyDialog() {
		if (mBusyDialog != null) {
			mBusyDialog.dismiss();
		}
	}

	/**
	 * The dialog's context wraps the activity it was built on, so the base context is unwrapped to
	 * check that the activity is not finishing before show. The keyboard request is made either
	 * way.
	 */
	private void showPostView() {
		if (mPostView.getContext() != null) {
			Activity activity = null;
			if (mPostView.getContext() instanceof ContextThemeWrapper
					&& ((ContextThemeWrapper) mPostView.getContext()).getBaseContext() instanceof Activity) {
				activity = (Activity) ((ContextThemeWrapper) mPostView.getContext()).getBaseContext();
			} else {
				activity = (Activity) mPostView.getContext();
			}
			if (activity != null && !activity.isFinishing()) {
				mPostView.show();
			}
			mPostView.showKeyboard();
		}
	}

	/**
	 * Receives the outcome of the authorization dialog; each error and each cancel ends the
	 * pending action as a failure.
	 */
	private class FoursquareAuthenDialogListener implements Foursquare.DialogListener {
		public void onComplete(Bundle values) {
			mOauthAccessToken = values.getString("access_token");
			if (mOauthAccessToken == null) {
				LogMgr.error(TAG, "No Foursquare Access Token after it completed!");
				finishWithFailure();
			} else {
				// A pending check-in continues to the post dialog, whose post button sends it.
				// Otherwise the authorization was a login and is reported as done.
				if (mPendingAction == FoursquareMgrAction.Checkin) {
					mPostView.show();
				} else {
					finishWithSuccess();
				}
			}
		}

		public void onFoursquareError(FoursquareError e) {
			// The error text reaches the user only in ad-hoc builds; the failure event is sent in
			// every build.
			if (AppResource.getInstance().isAdHocBuild()) {
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(AppResource.getInstance().getCurrentActivity());
				alertBuilder.setTitle("FourSquare Error");
				alertBuilder.setMessage("Error: " + e.getLocalizedMessage());
				alertBuilder.create().show();
			}
			finishWithFailure();
		}

		public void onError(DialogError e) {
			if (AppResource.getInstance().isAdHocBuild()) {
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(AppResource.getInstance().getCurrentActivity());
				alertBuilder.setTitle("onError");
				alertBuilder.setMessage("Error: " + e.getLocalizedMessage());
				alertBuilder.create().show();
			}
			finishWithFailure();
		}

		public void onCancel() {
			finishWithFailure();
		}
	}

	/**
	 * Holds one check-in's fields and acts as the request delegate that turns the server reply
	 * into success or failure.
	 */
	class FoursquareCheckIn implements URLRequestDelegate {
		String venueName;
		String venueId;
		String comment;
		String reportingValue;

		public FoursquareCheckIn(String venueName, String venueId, String comment, String reportingValue) {
			this.venueName = venueName;
			this.venueId = venueId;
			this.comment = comment;
			this.reportingValue = reportingValue;
		}

		/**
		 * Logs the share request on the calling thread, then builds and starts the HTTP request on
		 * a new thread so network work stays off the caller. With isSilent the request gets no
		 * delegate, so neither result method runs.
		 */
		public void checkIn(boolean isSilent) {
			TrackingMgr.getInstance().logShare(SHARE_TYPE, reportingValue, ReportingMgr.ReportingLogResult.Requested);
			new Thread() {
				public void run() {
					// A silent check-in before any login has no token, and is not sent.
					if (mOauthAccessToken == null) {
						LogMgr.warn(TAG, "Checkin without a Foursquare token");
						return;
					}
					try {
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						// A venue id takes precedence over a venue name; when both are empty, no
						// venue field is sent.
						if (!TextUtils.isEmpty(venueId)) {
							nvps.add(new BasicNameValuePair("venueId", venueId));
						} else if (!TextUtils.isEmpty(venueName)) {
							nvps.add(new BasicNameValuePair("venue", venueName));
						}
						if (!TextUtils.isEmpty(comment)) {
							nvps.add(new BasicNameValuePair("shout", comment));
						}
						nvps.add(new BasicNameValuePair("broadcast", "public"));

						// The form entity percent-encodes every value, so the token is decoded
						// first to keep it from being encoded twice.
						nvps.add(new BasicNameValuePair("oauth_token", URLDecoder.decode(mOauthAccessToken)));
						nvps.add(new BasicNameValuePair("v", "20110329"));

						HttpPost post = new HttpPost("https://api.foursquare.com/v2/checkins/add");
						if (nvps != null) {
							post.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
						}
						// Turns off the Expect: 100-continue handshake, so the body is sent along
						// with the headers.
						post.getParams().setBooleanParameter("http.protocol.expect-continue", false);

						URLRequest request = new URLRequest(post);
						if (isSilent) {
							request.start(null);
						} else {
							request.start(FoursquareCheckIn.this);
						}
					} catch (IOException e) {
						LogMgr.error(TAG, "IOException", e);
					}
				}
			}.start();
			// The share was already logged above, so a repeat checkIn on this object logs with a
			// null reporting value.
			reportingValue = null;
		}

		@Override
		public void finishWithData(URLRequest request, final StringBuilder data) {
			final Activity context = AppResource.getInstance().getCurrentActivity();
			if (context != null) {
				context.runOnUiThread(new Runnable() {
					public void run() {
						if (mBusyDialog != null) {
							removeBusyDialog();
						}
						String response = data.toString();
						try {
							JSONObject meta = new JSONObject(response).getJSONObject("meta");
							int code = meta.getInt("code");
							if (code == 200) {
								finishWithSuccess();
							} else {
								String errorType = meta.getString("errorType");
								String errorDetail = meta.getString("errorDetail");
								LogMgr.warn(TAG, String.format(
										"Checkin failed with [Code: %d] [errorType: %s] [errorDetail: %s]", code, errorType,
										errorDetail));
								finishWithFailure();
							}
						} catch (Exception e) {
							LogMgr.warn(TAG, e);
							finishWithFailure();
						}
					}
				});
			}
		}

		@Override
		public void finishWithFile(String path) {
		}

		@Override
		public void failedWithError(URLRequest request, final String error) {
			final Activity context = AppResource.getInstance().getCurrentActivity();
			if (context != null) {
				context.runOnUiThread(new Runnable() {
					public void run() {
						if (mBusyDialog != null) {
							removeBusyDialog();
						}
						LogMgr.warn(TAG, String.format("post failed with response %s", error));
						finishWithFailure();
					}
				});
			}
		}
	}

	/**
	 * Clears the pending state before posting the event, so the next login or check-in is
	 * accepted.
	 */
	private void finishWithSuccess() {
		if (mPendingAction == FoursquareMgrAction.Checkin) {
			if (LogMgr.isLoggable(Log.INFO)) {
				LogMgr.info(TAG, "Checkin Succeeded");
			}
			mPendingAction = FoursquareMgrAction.None;
			mPendingCheckin = null;
			AppResource.getInstance().handleViewEventUsingHandler("foursquareCheckinSuccess");
		} else {
			if (LogMgr.isLoggable(Log.INFO)) {
				LogMgr.info(TAG, "Login Succeeded");
			}
			mPendingAction = FoursquareMgrAction.None;
			AppResource.getInstance().handleViewEventUsingHandler("foursquareLoginSuccess");
		}
	}

	/**
	 * Mirrors finishWithSuccess: any state other than Checkin, None included, is reported as a
	 * login failure.
	 */
	private void finishWithFailure() {
		if (mPendingAction == FoursquareMgrAction.Checkin) {
			if (LogMgr.isLoggable(Log.INFO)) {
				LogMgr.info(TAG, "Publish Failed");
			}
			mPendingAction = FoursquareMgrAction.None;
			mPendingCheckin = null;
			AppResource.getInstance().handleViewEventUsingHandler("foursquareCheckinFailure");
		} else {
			if (LogMgr.isLoggable(Log.INFO)) {
				LogMgr.info(TAG, "Login Failed");
			}
			mPendingAction = FoursquareMgrAction.None;
			AppResource.getInstance().handleViewEventUsingHandler("foursquareLoginFailure");
		}

	}

	/**
	 * Comment editor with a 140-character count. Its layout is set in the constructor, so
	 * mEditText exists before onCreate runs.
	 */
	class FoursquarePostDialog extends Dialog {
		private static final int MAX_COUNT = 140;
		private FoursquarePostDialogListener mListener;
		private EditText mEditText;
		private int mMaxCount;

		public FoursquarePostDialog(Context context, FoursquarePostDialogListener listener) {
			super(context);
			this.mListener = listener;
			this.mMaxCount = MAX_COUNT;
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.foursquare_checkin);

			mEditText = (EditText) findViewById(R.id.foursquare_edittext);
		}

		/**
		 * Dialog calls onCreate on its first show, so the prefill uses the comment of whichever
		 * check-in is pending at that moment.
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			((Button) findViewById(R.id.foursquare_cancel)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mListener.didCancel();
				}
			});
			((Button) findViewById(R.id.foursquare_post)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mListener.didFinishWithText(mEditText.getText().toString());
				}
			});
			mEditText.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void afterTextChanged(Editable s) {
					setTitleText(mEditText.getText().length());
				}
			});
			setCommentText(mPendingCheckin != null ? mPendingCheckin.comment : "");
			// A back-button cancel takes the same didCancel path as the Cancel button and ends the
			// check-in as a failure.
			setOnCancelListener(new OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					mListener.didCancel();
				}
			});
		}

		public void showKeyboard() {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
		}

		/**
		 * Null or empty text leaves the field unchanged. Longer text is cut: a 150-character
		 * comment keeps its first 140 characters, and the title reads 0 characters left.
		 */
		public void setCommentText(String text) {
			if (!TextUtils.isEmpty(text)) {
				if (text.length() > mMaxCount) {
					text = text.substring(0, mMaxCount);
				}
				mEditText = (EditText) findViewById(R.id.foursquare_edittext);
				mEditText.setText(text);
				setTitleText(text.length());
			}
		}

		/**
		 * Shows 140 minus the current length: 139 typed gives "1 character left" and 100 gives "40
		 * characters left".
		 */
		protected void setTitleText(int count) {
			int left = mMaxCount - count;
			((TextView) findViewById(R.id.foursquare_title)).setText(
					String.format("Foursquare Status: (%d character%s left)", left, left == 1 ? "" : "s"));
		}
	}
}
