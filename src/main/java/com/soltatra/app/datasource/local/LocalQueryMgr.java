/*
 * Made by LocalDataSource.getQueryMgr, one per table. The first getCurrentQueryResults runs
 * runQuery, which opens the database and so may create and fill it. addMatchFilter reruns the
 * query at once and refreshes the delegates. clearQueryFilters only drops the results, so the next
 * getCurrentQueryResults reruns the query without a filter.
 */
package com.soltatra.app.datasource.local;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soltatra.app.controllers.blocks.BlockViewController;
import com.soltatra.app.datasource.DataObject;
import com.soltatra.app.datasource.Field;
import com.soltatra.app.datasource.PrimaryTable;
import com.soltatra.app.datasource.QueryMgr;
import com.soltatra.app.datasource.QueryResults;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Queries one table of a local data source, in stored order. A match filter keeps the rows in
 * which any field contains the text (case-insensitive).
 */
public class LocalQueryMgr extends QueryMgr {
	private LocalDataSource mDataSource;
	private PrimaryTable mTable;
	private String mMatchFilter;

	LocalQueryMgr(LocalDataSource dataSource, PrimaryTable table) {
		mDataSource = dataSource;
		mTable = table;
	}

	@Override
	protected QueryResults runQuery() {
		SQLiteDatabase db = mDataSource.getDatabase().getReadableDatabase();
		StringBuilder sql = new StringBuilder("SELECT * FROM \"" + mTable.getName() + "\"");
		ArrayList<String> args = new ArrayList<String>();
		// Each field gets its own LIKE test, joined by OR, with the text bound as an argument. For
		// example, filter "ab" on fields name and city gives WHERE "name" LIKE ? OR "city" LIKE ?
		// with "%ab%" twice.
		if (mMatchFilter != null && mTable.getFields().size() > 0) {
			String separator = " WHERE ";
			for (Field field : mTable.getFields()) {
				sql.append(separator).append('"').append(field.getName()).append("\" LIKE ?");
				args.add("%" + mMatchFilter + "%");
				separator = " OR ";
			}
		}
		// Ordering by _id returns rows in the order they were inserted from the rows file.
		Cursor c = db.rawQuery(sql.append(" ORDER BY _id").toString(), args.toArray(new String[args.size()]));
		ArrayList<DataObject> rows = new ArrayList<DataObject>();
		while (c.moveToNext()) {
			HashMap<String, String> values = new HashMap<String, String>();
			for (int i = 0; i < c.getColumnCount(); i++)
				values.put(c.getColumnName(i), c.getString(i));
			rows.add(new LocalDataObject(db, mTable.getName(), c.getLong(c.getColumnIndex("_id")), values));
		}
		c.close();
		return new QueryResults(rows);
	}

	public synchronized void clearQueryFilters() {
		mMatchFilter = null;
		// The delegates are not told here; they see unfiltered rows only when the results are next
		// read.
		mResults = null;
	}

	public void addMatchFilter(String text) {
		mMatchFilter = text;
		requery();
	}

	/** New results replace the current ones, and the controllers that follow them refresh. */
	private synchronized void requery() {
		mResults = runQuery();
		for (BlockViewController delegate : mDelegates)
			delegate.refresh();
	}
}
