package com.soltatra.app;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.soltatra.app.datasource.DataSource;
import com.soltatra.app.datasource.QueryMgr;
import com.soltatra.app.datasource.local.LocalQueryMgr;
import com.soltatra.app.managers.LogMgr;
import com.soltatra.app.managers.TrackingMgr;
import com.soltatra.app.models.blocks.Block;
import com.soltatra.app.models.other.App;
import com.soltatra.app.models.other.DataSourcePath;
import com.soltatra.app.models.parsers.AppParser;
import com.soltatra.app.util.Util;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * The application: it reads the app definition as it starts (app.json's scripts, then app.xml,
 * after fetching a newer one when the update server has it) and answers the lookups the rest of
 * the code asks of it.
 */
public class AppResource extends Application {
	private static final String CLASS_TAG = AppResource.class.getSimpleName();
	private static AppResource sInstance;

	private App mApp;
	private Activity mCurrentActivity;
	private ArrayList<Activity> mHistory = new ArrayList<Activity>();
	private int mCurrentSelectedNav = -1;
	private Handler mHandler;

	public static AppResource getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		mHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Reads the app when its first view starts, so that AppParser has a current activity to show
	 * its errors in.
	 */
	void loadApp() {
		TrackingMgr.getInstance().removeReportingMgrs();
		AppParser.parseAppJson(false);
		// The update check and app.xml's download reach the network, which Android forbids on the
		// main thread: they run on a thread of their own, which the start waits for.
		FutureTask<XmlPullParser> reader = new FutureTask<XmlPullParser>(new Callable<XmlPullParser>() {
			public XmlPullParser call() throws Exception {
				AppParser.checkIfNewUpdateOnServer();
				return AppParser.getAppXmlPullParser();
			}
		});
		new Thread(reader).start();
		XmlPullParser xpp = null;
		try {
			xpp = reader.get();
		} catch (Exception e) {
			LogMgr.error(CLASS_TAG, e);
		}
		AppParser.parseXML(this, xpp);
		if (AppParser.hadParseError()) {
			String message = "app.xml has an error at line " + AppParser.getErrorLineNumber();
			LogMgr.error(CLASS_TAG, message);
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	public App getApp() {
		return mApp;
	}

	/** A new app, for the app element app.xml starts with. */
	public App getApp(HashMap<String, String> attributes) {
		mApp = new App(attributes);
		return mApp;
	}

	public Block getBlockWithID(String id) {
		return mApp == null ? null : mApp.getBlockByBlockID(id);
	}

	public static String getDocumentsPathForFile(String name) {
		return new File(getInstance().getFilesDir(), name).getPath();
	}

	/** The folder for temporary files, with a trailing separator. */
	public static String getTempDir() {
		return getInstance().getCacheDir().getPath() + File.separator;
	}

	public static DataSource getDataSourceWithDataSourcePath(DataSourcePath path) {
		App app = getInstance().mApp;
		return (app == null || path == null) ? null : app.getDataSource(path.getDataSourceId());
	}

	public static QueryMgr getQueryMgrWithDataSourcePath(DataSourcePath path) {
		DataSource ds = getDataSourceWithDataSourcePath(path);
		return ds == null ? null : ds.getQueryMgr(path.getTable());
	}

	public static LocalQueryMgr getLocalQueryMgrWithDataSourcePath(DataSourcePath path) {
		QueryMgr qm = getQueryMgrWithDataSourcePath(path);
		return qm instanceof LocalQueryMgr ? (LocalQueryMgr) qm : null;
	}

	public Activity getCurrentActivity() {
		return mCurrentActivity;
	}

	void setCurrentActivity(Activity activity) {
		mCurrentActivity = activity;
		if (!mHistory.contains(activity))
			mHistory.add(activity);
	}

	void removeActivity(Activity activity) {
		mHistory.remove(activity);
		if (mCurrentActivity == activity)
			mCurrentActivity = null;
	}

	/** Finishes every activity but the current one. */
	public void clearHistory() {
		for (Activity activity : new ArrayList<Activity>(mHistory))
			if (activity != mCurrentActivity)
				activity.finish();
	}

	/** Runs the event of the current activity's view, on the main thread. */
	public void handleViewEventUsingHandler(final String name) {
		mHandler.post(new Runnable() {
			public void run() {
				if (mCurrentActivity instanceof AppViewControllerActivity)
					((AppViewControllerActivity) mCurrentActivity).handleESViewEvent(name);
			}
		});
	}

	/** Runs the app's event, on the main thread. */
	public void handleAppEventUsingHandler(final String name) {
		mHandler.post(new Runnable() {
			public void run() {
				if (mApp != null)
					mApp.handleEvent(mCurrentActivity, name, null);
			}
		});
	}

	/** 0-based, -1 for none. */
	public int getCurrentSelectedNav() {
		return mCurrentSelectedNav;
	}

	public void setCurrentSelectedNav(int nav) {
		mCurrentSelectedNav = nav;
	}

	public boolean isAdHocBuild() {
		return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public int getScaledDimension(int dimension) {
		return Math.round(dimension * getResources().getDisplayMetrics().density);
	}

	public int getWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	/** Plays the source (see Util.getMediaUri) once. */
	public void playAudio(String source) {
		try {
			MediaPlayer player = new MediaPlayer();
			player.setDataSource(this, Util.getMediaUri(this, source));
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.prepare();
			player.start();
		} catch (Exception e) {
			LogMgr.error(CLASS_TAG, "Cannot play " + source, e);
		}
	}
}
