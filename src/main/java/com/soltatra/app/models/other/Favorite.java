package com.soltatra.app.models.other;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soltatra.app.AppResource;
import com.soltatra.app.datasource.local.LocalDataObject;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A row of a feed that the user keeps. Favorites are stored in the local database
 * "favorites.db", table favorites (_id, feed, data): feed is the feed's "dataSourceId.table",
 * data the row's values as a JSON object. One favorite per feed can be current; values read
 * from that feed then come from it.
 */
public class Favorite extends LocalDataObject {
	private static final String TABLE = "favorites";
	private static HashMap<String, Favorite> sCurrentFavorites = new HashMap<String, Favorite>();
	private DataSourcePath mFeed;

	public Favorite(DataSourcePath feed, HashMap<String, String> values, Long id) {
		this(getDatabase(), feed, values == null ? new HashMap<String, String>() : values, id);
	}

	private Favorite(SQLiteDatabase database, DataSourcePath feed, HashMap<String, String> values, Long id) {
		super(database, TABLE, id, values);
		mFeed = feed;
	}

	private static SQLiteDatabase getDatabase() {
		SQLiteDatabase db = AppResource.getInstance().openOrCreateDatabase("favorites.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, feed TEXT, data TEXT)");
		return db;
	}

	/** The stored favorites of this favorite's feed, oldest first. */
	public ArrayList<LocalDataObject> queryByExample() {
		ArrayList<LocalDataObject> favorites = new ArrayList<LocalDataObject>();
		Cursor c = mDatabase.rawQuery("SELECT _id, data FROM " + TABLE + " WHERE feed = ? ORDER BY _id",
				new String[] { mFeed.getTablePath() });
		while (c.moveToNext()) {
			HashMap<String, String> values = new HashMap<String, String>();
			try {
				JSONObject data = new JSONObject(c.getString(1));
				for (Iterator<String> keys = data.keys(); keys.hasNext();) {
					String key = keys.next();
					values.put(key, data.optString(key));
				}
			} catch (Exception e) {
				// A malformed row keeps no values.
			}
			favorites.add(new Favorite(mDatabase, mFeed, values, c.getLong(0)));
		}
		c.close();
		return favorites;
	}

	public static synchronized void addCurrentFavorite(Favorite favorite) {
		sCurrentFavorites.put(favorite.mFeed.getTablePath(), favorite);
	}

	public static synchronized Favorite getCurrentFavoriteForDataSourcePath(DataSourcePath path) {
		return sCurrentFavorites.get(path.getTablePath());
	}

	public static synchronized void removeCurrentFavoriteForDataSourcePath(DataSourcePath path) {
		sCurrentFavorites.remove(path.getTablePath());
	}
}
