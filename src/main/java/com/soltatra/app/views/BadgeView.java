package com.soltatra.app.views;

import android.content.Context;
import android.widget.TextView;

import com.soltatra.app.models.other.DataSourcePath;
import com.soltatra.app.models.other.FontSpec;

/**
 * A tab's badge: a number from a data path.
 */
public class BadgeView extends TextView {
	public BadgeView(Context context, DataSourcePath path, String format, FontSpec fontSpec, String backgroundImage) {
		super(context);
	}

	public void setBadgeMargin(int left, int top, int right, int bottom) {
	}
}
