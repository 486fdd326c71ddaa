package com.soltatra.app.datasource;

import com.soltatra.app.controllers.blocks.BlockViewController;

import java.util.ArrayList;

/**
 * Runs the query of one table and keeps its current results. Block controllers that show the
 * table are its delegates and hear about appended pages.
 */
public abstract class QueryMgr {
	protected QueryResults mResults;
	protected ArrayList<BlockViewController> mDelegates = new ArrayList<BlockViewController>();

	public synchronized QueryResults getCurrentQueryResults() {
		if (mResults == null)
			mResults = runQuery();
		return mResults;
	}

	protected abstract QueryResults runQuery();

	public boolean hasMoreResults() {
		return false;
	}

	public void fetchMoreResults() {
	}

	public synchronized void addDelegate(BlockViewController delegate) {
		if (!mDelegates.contains(delegate))
			mDelegates.add(delegate);
	}
}
