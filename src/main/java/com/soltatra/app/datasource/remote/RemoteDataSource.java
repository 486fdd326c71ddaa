package com.soltatra.app.datasource.remote;

import com.soltatra.app.datasource.DataSource;
import com.soltatra.app.datasource.PrimaryTable;
import com.soltatra.app.datasource.QueryMgr;

import java.util.HashMap;

/**
 * A data source fetched over HTTP from its URL ("url"): a JSON feed. Its secondary tables are
 * queried like its primary ones.
 */
public class RemoteDataSource extends DataSource {
	private HashMap<String, RemoteSecondaryTable> mSecondaryTables = new HashMap<String, RemoteSecondaryTable>();

	public RemoteDataSource(HashMap<String, String> attributes) {
		super(attributes);
	}

	public void addSecondaryTable(RemoteSecondaryTable table) {
		mSecondaryTables.put(table.getName(), table);
	}

	@Override
	protected PrimaryTable getQueryTable(String name) {
		return mTables.containsKey(name) ? mTables.get(name) : mSecondaryTables.get(name);
	}

	@Override
	protected QueryMgr createQueryMgr(PrimaryTable table) {
		return new RemoteQueryMgr(mAttributes.get("url"), (RemotePrimaryTable) table);
	}
}
