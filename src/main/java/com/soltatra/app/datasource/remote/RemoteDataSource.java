package com.soltatra.app.datasource.remote;

import com.soltatra.app.datasource.DataSource;
import com.soltatra.app.datasource.PrimaryTable;
import com.soltatra.app.datasource.QueryMgr;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A data source fetched over HTTP from its URL: a JSON feed.
 */
public class RemoteDataSource extends DataSource {
	private ArrayList<RemoteSecondaryTable> mSecondaryTables = new ArrayList<RemoteSecondaryTable>();

	public RemoteDataSource(HashMap<String, String> attributes) {
		super(attributes);
	}

	public void addSecondaryTable(RemoteSecondaryTable table) {
		mSecondaryTables.add(table);
	}

	@Override
	protected QueryMgr createQueryMgr(PrimaryTable table) {
		return null;
	}
}
