package com.soltatra.app.datasource;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * A data source element of app.xml: its tables, and one query manager per table.
 */
public abstract class DataSource {
	protected HashMap<String, String> mAttributes;
	protected LinkedHashMap<String, PrimaryTable> mTables = new LinkedHashMap<String, PrimaryTable>();
	private HashMap<String, QueryMgr> mQueryMgrs = new HashMap<String, QueryMgr>();

	public DataSource(HashMap<String, String> attributes) {
		mAttributes = attributes;
	}

	public String getDataSourceID() {
		return mAttributes.get("id");
	}

	public void addPrimaryTable(PrimaryTable table) {
		mTables.put(table.getName(), table);
	}

	public PrimaryTable getTable(String name) {
		return mTables.get(name);
	}

	/** The query manager of a table, made on first use; null for an unknown table. */
	public synchronized QueryMgr getQueryMgr(String table) {
		QueryMgr qm = mQueryMgrs.get(table);
		if (qm == null && getQueryTable(table) != null) {
			qm = createQueryMgr(getQueryTable(table));
			mQueryMgrs.put(table, qm);
		}
		return qm;
	}

	/** The table of that name that a query manager can query. */
	protected PrimaryTable getQueryTable(String name) {
		return mTables.get(name);
	}

	protected abstract QueryMgr createQueryMgr(PrimaryTable table);
}
