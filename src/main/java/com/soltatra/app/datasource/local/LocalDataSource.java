package com.soltatra.app.datasource.local;

import com.soltatra.app.datasource.DataSource;
import com.soltatra.app.datasource.PrimaryTable;
import com.soltatra.app.datasource.QueryMgr;

import java.util.HashMap;

/**
 * A data source kept in an SQLite database of its own, made from its table and field elements
 * and filled from the bundled rows file (LocalDatabase).
 */
public class LocalDataSource extends DataSource {
	private LocalDatabase mDatabase;

	public LocalDataSource(HashMap<String, String> attributes) {
		super(attributes);
	}

	/** Made on first use, once the parser has added every table. */
	public synchronized LocalDatabase getDatabase() {
		if (mDatabase == null)
			mDatabase = new LocalDatabase(getDataSourceID(), mTables.values());
		return mDatabase;
	}

	@Override
	protected QueryMgr createQueryMgr(PrimaryTable table) {
		return new LocalQueryMgr(this, table);
	}
}
