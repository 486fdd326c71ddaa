/*
 * Script of type "foursquare_checkin" that reads the venue name, venue id, comment, reporting
 * value and silent flag from its keys and passes them to the Foursquare manager's check-in call.
 */
package com.soltatra.app.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.soltatra.app.managers.FoursquareMgr;
import com.soltatra.app.util.Util;

public class FoursquareCheckinScript extends Script {
	public String getType() {
		return "foursquare_checkin";
	}

	public boolean exec(Activity context, View view) {
		FoursquareMgr fs = FoursquareMgr.getInstance(context);
		// With no manager instance the check-in is skipped, yet exec still returns true.
		if (fs != null) {
			fs.checkinVenueName(context, getVenueName(), getVenueID(), getComment(),
					getReportingValue(), isSilent());
		}
		return true;
	}

	public String getVenueName() {
		// Missing keys become "" rather than null, so the manager always receives non-null
		// strings.
		return Util.blankIfNull(expandKey("venue_name"));
	}

	public String getVenueID() {
		return Util.blankIfNull(expandKey("venue_id"));
	}

	public String getComment() {
		return Util.blankIfNull(expandKey("comment"));
	}

	public String getReportingValue() {
		return Util.blankIfNull(expandKey("reporting_value"));
	}

	public boolean isSilent() {
		// The "silent" value is turned into a boolean by Util.getBool.
		return Util.getBool(expandKey("silent"));
	}
};
