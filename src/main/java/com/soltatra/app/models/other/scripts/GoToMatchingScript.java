/*
 * Script of type "db_goto_matching" that searches the feed's current query results for the first
 * row whose column equals a search value. On a match it moves that result set's cursor to the row;
 * it also writes "true" or "false" to an optional dictionary key so later logic can test the
 * outcome.
 */
package com.soltatra.app.models.other.scripts;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.soltatra.app.AppResource;
import com.soltatra.app.datasource.DataObject;
import com.soltatra.app.datasource.QueryMgr;
import com.soltatra.app.datasource.QueryResults;
import com.soltatra.app.managers.DictMgr;
import com.soltatra.app.models.other.DataSourcePath;
import com.soltatra.app.util.Util;

public class GoToMatchingScript extends Script {
    public String getType() {
        return "db_goto_matching";
	}

	public boolean exec(Activity context, View view) {
      // fetch values from our dsb element
	    String columnName = getColumn();
    	String filterValue = getFilterValue();
    	// An empty or null key disables the dictionary write, leaving only the cursor move.
    	String varKey = getMatchingRecordFoundVarKey();

    	// look up the query results for the feed and move the cursor
    	// to the first row whose column matches the filter value
    	if (filterValue != null) {
        	// A null manager or null results drop through to the "false" path.
        	QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(getFeed());
        	if (queryMgr != null) {
        		QueryResults qr = queryMgr.getCurrentQueryResults();
        		if (qr != null) {
        			int rowCount = qr.getCount();
        			// The scan runs in row order and stops at the first match, so for column
        			// values "a","b","b" and search value "b" the cursor goes to index 1.
        			for (int i = 0; i < rowCount; i++) {
        				DataObject row = qr.getRowAtIndex(i);
        				String value = row.getObjectForKey(columnName);
        				// Case-sensitive exact comparison; rows with a null value in the column
        				// never match.
        				if (value != null &&  value.equals(filterValue)) {
        					qr.setCursorIndex(i);
        					if (!TextUtils.isEmpty(varKey)) {
        					    DictMgr.getInstance().setDictValue(varKey, "true");
        					}
        					// Returning here skips the "false" write below.
        					return true;
        				}
        			}
        		}
        	}
    	}

    	// Reached with no search value, no manager, no results or no matching row.
    	if (!TextUtils.isEmpty(varKey)) {
            DictMgr.getInstance().setDictValue(varKey, "false");
        }

		return true;
	}
	
	private DataSourcePath getFeed() {
		return new DataSourcePath(Util.blankIfNull(expandKey("feed")));
	}

	private String getColumn() {
		String location = expandKey("field");
		// Only the column part of the "field" path is used; an empty field gives a null column
		// name.
		return TextUtils.isEmpty(location) ? null : new DataSourcePath(location).getColumn();
	}

	private String getFilterValue() {
		return expandKey("search_value");
	}

	private String getMatchingRecordFoundVarKey() {
	    return expandKey("key");
	}
}
