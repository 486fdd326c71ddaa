/*
 * Keeps a row's column values together with the database, table and "_id" they came from, so
 * delete() can remove that one row; the values stay readable after the delete.
 */
package com.soltatra.app.datasource.local;

import android.database.sqlite.SQLiteDatabase;

import com.soltatra.app.datasource.DataObject;

import java.util.HashMap;

/**
 * A row of a local table, which knows where it is stored.
 */
public class LocalDataObject extends DataObject {
	protected SQLiteDatabase mDatabase;
	protected String mTable;
	protected Long mId;

	public LocalDataObject(SQLiteDatabase database, String table, Long id, HashMap<String, String> values) {
		super(values);
		mDatabase = database;
		mTable = table;
		mId = id;
	}

	public void delete() {
		// With no id there is no row to match, so nothing is deleted.
		if (mId != null)
			mDatabase.delete("\"" + mTable + "\"", "_id = ?", new String[] { String.valueOf(mId) });
	}
}
