package com.soltatra.app.models.other.scripts;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.soltatra.app.managers.FacebookMgr;
import com.soltatra.app.util.TemplateFormatter;
import com.soltatra.app.util.Util;

public class FacebookPostScript extends Script {
	public String getType() {
		return "facebook_post";
	}

	public boolean exec(Activity context, View view) {
		FacebookMgr fb = FacebookMgr.getInstance(context);
		boolean handled = false;
		if(fb != null) {
			fb.publishStoryWithPrompt(context,
				getPrompt(),  // E.g. "Share this great product with you friends!"
				getLinkText(),// E.g. "App Store"
				getLinkUrl(), // URL to which the caption/image is linked
				getImageUrl(),  // Remote URL for image
				getImageLinkUrl(), // URL to which image is linked (though only name is shown)
				getFBDescription(),
				isSilent(),
				getReportingValue());
			handled = true;
		}
		return handled;
	}

	private String getPrompt() {
		// The prompt is shown to the user asking if they want to share the item;
		// it is URL-encoded here
		return Uri.encode(Util.blankIfNull(expandKey("prompt")));
	}

	private String getLinkText() {
		return Util.blankIfNull(expandKey("linkText"));
	}

	private String getLinkUrl() {
		return Util.blankIfNull(expandKey("linkUrl"));
	}

	private String getImageUrl() {
		return Util.blankIfNull(expandKey("imageUrl"));
	}

	private String getImageLinkUrl() {
		return Util.blankIfNull(expandKey("imageLinkUrl"));
	}

	private String getFBDescription() {
		String description = TemplateFormatter.stripHtml(
		    Util.blankIfNull(expandKey("description")));

		// Truncate the description to at most 10000 characters
		if (description.length() > 10000) {
			description = description.substring(0, 10000);
		}

		return description;
	}

	private boolean isSilent() {
		return Util.getBool(expandKey("silent"));
	}
};
