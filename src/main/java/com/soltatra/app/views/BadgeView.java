package com.soltatra.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soltatra.app.AppResource;
import com.soltatra.app.datasource.QueryMgr;
import com.soltatra.app.datasource.QueryResults;
import com.soltatra.app.models.other.DataSourcePath;
import com.soltatra.app.models.other.FontSpec;
import com.soltatra.app.util.AppImage;

/**
 * A tab's badge: the number of rows of a data path's table, written with a format ("%d" when
 * none is given), on its background image or red, in the top right corner of its tab; hidden
 * when the number is 0.
 */
public class BadgeView extends TextView {
	public BadgeView(Context context, DataSourcePath path, String format, FontSpec fontSpec, String backgroundImage) {
		super(context);
		QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(path);
		QueryResults results = queryMgr == null ? null : queryMgr.getCurrentQueryResults();
		int count = results == null ? 0 : results.getCount();
		setText(String.format(format == null ? "%d" : format, count));
		setVisibility(count == 0 ? GONE : VISIBLE);
		setGravity(Gravity.CENTER);
		setTextColor(fontSpec != null && fontSpec.getColor() != 0 ? fontSpec.getColor() : Color.WHITE);
		if (fontSpec != null) {
			setTextSize(fontSpec.getPointSize());
			setTypeface(fontSpec.getTypeface(), fontSpec.getStyle());
		}
		Bitmap background = AppImage.getImageWithPath(backgroundImage);
		if (background != null)
			setBackgroundDrawable(new BitmapDrawable(context.getResources(), background));
		else
			setBackgroundColor(Color.RED);
	}

	/** Places the badge in the top right corner of its tab, with these margins. */
	public void setBadgeMargin(int left, int top, int right, int bottom) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
		params.setMargins(left, top, right, bottom);
		setLayoutParams(params);
	}
}
