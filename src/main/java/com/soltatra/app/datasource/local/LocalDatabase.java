/*
 * Gives a local data source its tables and rows, built once when the database is first opened. The
 * first getReadableDatabase call, from executeQuery or a query manager, runs onCreate. onCreate
 * makes every table first and then inserts the rows that readRows parsed.
 */
package com.soltatra.app.datasource.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soltatra.app.AppResource;
import com.soltatra.app.datasource.Field;
import com.soltatra.app.datasource.PrimaryTable;
import com.soltatra.app.managers.LogMgr;
import com.soltatra.app.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collection;

/**
 * The in-memory SQLite database of a local data source. Each table gets an "_id" key and a column
 * per field. Its rows come from "<dataSourceId>.json" ({"table": [{"column": "value"}]}), a stored
 * copy in the documents folder first, else the bundled asset; a JSON number stays a number, so
 * that it sorts as one.
 */
public class LocalDatabase extends SQLiteOpenHelper {
	private static final String CLASS_TAG = LocalDatabase.class.getSimpleName();
	private String mDataSourceId;
	private Collection<PrimaryTable> mTables;

	LocalDatabase(String dataSourceId, Collection<PrimaryTable> tables) {
		// A null name with version 1 means onCreate runs on first open and onUpgrade never has an
		// older version to move from.
		super(AppResource.getInstance(), null, null, 1);
		mDataSourceId = dataSourceId;
		mTables = tables;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (PrimaryTable table : mTables) {
			// The columns get no declared type, so SQLite keeps each value in the storage class it
			// was inserted with. That is why numbers inserted as numbers sort numerically. Names
			// are double-quoted, so a name with spaces or an SQL keyword still works.
			StringBuilder sql = new StringBuilder("CREATE TABLE \"" + table.getName() + "\" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field field : table.getFields())
				sql.append(", \"").append(field.getName()).append("\"");
			db.execSQL(sql.append(")").toString());
		}
		// The tables exist before any rows are read, so a missing or unreadable rows file still
		// leaves every table in place, only empty.
		JSONObject rows = readRows();
		for (PrimaryTable table : mTables) {
			// A table that is absent from the file, or whose entry is not an array, gets no rows.
			JSONArray tableRows = rows == null ? null : rows.optJSONArray(table.getName());
			for (int i = 0; tableRows != null && i < tableRows.length(); i++) {
				JSONObject row = tableRows.optJSONObject(i);
				ContentValues values = new ContentValues();
				for (Field field : table.getFields()) {
					// JSON keys that match no field are ignored, and a field missing from the row
					// leaves its column null.
					Object value = row == null ? null : row.opt(field.getName());
					// 7 is stored as the integer 7 and 2.5 as the real 2.5, while anything else,
					// such as true, is stored as its text "true".
					if (value instanceof Integer || value instanceof Long)
						values.put(field.getName(), ((Number) value).longValue());
					else if (value instanceof Number)
						values.put(field.getName(), ((Number) value).doubleValue());
					else if (value != null)
						values.put(field.getName(), value.toString());
				}
				db.insert("\"" + table.getName() + "\"", null, values);
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private JSONObject readRows() {
		String name = mDataSourceId + ".json";
		try {
			File stored = new File(AppResource.getDocumentsPathForFile(name));
			InputStream is = stored.exists() ? new FileInputStream(stored) : AppResource.getInstance().getAssets().open(name);
			return new JSONObject(Util.readString(is));
		} catch (Exception e) {
			LogMgr.warn(CLASS_TAG, "No rows for data source " + mDataSourceId + ": " + e);
			return null;
		}
	}

	public Cursor executeQuery(String sql) {
		return getReadableDatabase().rawQuery(sql, null);
	}
}
