package com.soltatra.app.models.other;

/**
 * A data path "dataSourceId.table.column"; the column is optional ("news.items" names a table).
 */
public class DataSourcePath {
	private String mDataSourceId;
	private String mTable;
	private String mColumn;

	public DataSourcePath(String path) {
		String[] parts = (path == null ? "" : path.trim()).split("\\.", 3);
		mDataSourceId = parts[0];
		mTable = parts.length > 1 ? parts[1] : null;
		mColumn = parts.length > 2 ? parts[2] : null;
	}

	public String getDataSourceId() {
		return mDataSourceId;
	}

	public String getTable() {
		return mTable;
	}

	public String getColumn() {
		return mColumn;
	}

	/** "dataSourceId.table", the key of the table this path is in. */
	public String getTablePath() {
		return mDataSourceId + "." + mTable;
	}
}
