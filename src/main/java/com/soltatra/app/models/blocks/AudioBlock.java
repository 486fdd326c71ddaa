/*
 * This is the model for type Audio. It reads the source, the playback and control flags, the play
 * image, the progress colours, the timed data paths and two filter pairs, and it builds its
 * settings as MediaFilterSetting.
 */
package com.soltatra.app.models.blocks;

import com.soltatra.app.models.other.DataSourcePath;
import com.soltatra.app.models.other.settings.MediaFilterSetting;
import com.soltatra.app.util.AppImage;

import java.util.HashMap;

/**
 * An audio player.
 */
public class AudioBlock extends Block {
	public AudioBlock(HashMap<String, String> attributes) {
		super(attributes);
	}

	@Override
	public Class getSettingClass() {
		return MediaFilterSetting.class;
	}

	public String getSource() {
		return getValue("source");
	}

	public String getReportingValue() {
		return getValue("reportingValue");
	}

	public boolean playInBackground() {
		return getBool("playInBackground");
	}

	public boolean usesAkamai() {
		return getBool("usesAkamai");
	}

	/**
	 * Each control option is a separate boolean attribute, and no getter here weighs one against
	 * another.
	 */
	public boolean showControlsNone() {
		return getBool("showControlsNone");
	}

	public boolean showControlsPlayOnly() {
		return getBool("showControlsPlayOnly");
	}

	public boolean showControlsPlayPauseOnly() {
		return getBool("showControlsPlayPauseOnly");
	}

	public boolean showControlsVolume() {
		return getBool("showControlsVolume");
	}

	/** The drawable that playImg names, for the play button; -1 when there is none. */
	public int getPlayImgResId() {
		// The name is expanded before it is looked up.
		return AppImage.getResourceId(getValue("playImg"));
	}

	public int getProgressColor() {
		return getColor("progressColor");
	}

	public int getProgressBGColor() {
		return getColor("progressBGColor");
	}

	/**
	 * These paths parse the raw attribute without expanding it, and give null when it is absent.
	 * timedDataSource is also one of the paths listed by Block.getDataSourcePaths.
	 */
	public DataSourcePath getTimedDataSource() {
		return getDataSourcePath("timedDataSource");
	}

	public DataSourcePath getTimedInPt() {
		return getDataSourcePath("timedInPt");
	}

	/**
	 * The two filters are independent column and value attributes, each null when absent.
	 */
	public String getFilterCol() {
		return getValue("filterCol");
	}

	public String getFilterValue() {
		return getValue("filterValue");
	}

	public String getFilterCol2() {
		return getValue("filterCol2");
	}

	public String getFilterValue2() {
		return getValue("filterValue2");
	}
}
