package com.soltatra.app.datasource;

import java.util.ArrayList;

/**
 * The rows a query gave, with a cursor on the current row. The cursor only moves to a row that
 * exists; another index leaves it where it is.
 */
public class QueryResults {
	private ArrayList<DataObject> mRows;
	private int mCursorIndex;

	public QueryResults(ArrayList<DataObject> rows) {
		mRows = rows;
	}

	public int getCount() {
		return mRows.size();
	}

	public DataObject getRowAtIndex(int index) {
		return (index >= 0 && index < mRows.size()) ? mRows.get(index) : null;
	}

	public int getCursorIndex() {
		return mCursorIndex;
	}

	public void setCursorIndex(int index) {
		if (index >= 0 && index < mRows.size())
			mCursorIndex = index;
	}

	public ArrayList<DataObject> getRows() {
		return mRows;
	}
}
