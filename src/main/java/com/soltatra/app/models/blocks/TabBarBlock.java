/*
 * This is the model for type TabBar, whose settings are built as TabBarSetting. It reads the bar's
 * size, layout, edge images, selection and vibration attributes. Most integers default to 0;
 * alignment defaults to Gravity.CENTER.
 */
package com.soltatra.app.models.blocks;

import android.view.Gravity;

import com.soltatra.app.models.other.settings.TabBarSetting;

import java.util.HashMap;

/**
 * A bar of tabs, one per setting.
 */
public class TabBarBlock extends Block {
	public TabBarBlock(HashMap<String, String> attributes) {
		super(attributes);
	}

	@Override
	public Class getSettingClass() {
		return TabBarSetting.class;
	}

	public int getHeight() {
		return getInt("height", 0);
	}

	public int getDefaultHeight() {
		// A fixed 49 that ignores every attribute; getHeight gives 0 when height is absent.
		return 49;
	}

	public int getAlignment() {
		// The default is android.view.Gravity.CENTER rather than 0.
		return getInt("alignment", Gravity.CENTER);
	}

	public int getOrientation() {
		return getInt("orientation", 0);
	}

	public int getButtonSpacing() {
		return getInt("buttonSpacing", 0);
	}

	public int getHorizontalMargin() {
		return getInt("horizontalMargin", 0);
	}

	public int getVerticalMargin() {
		return getInt("verticalMargin", 0);
	}

	public String getLeftImage() {
		return getValue("leftImage");
	}

	public int getLeftImageMargin() {
		return getInt("leftImageMargin", 0);
	}

	public String getRightImage() {
		return getValue("rightImage");
	}

	public int getRightImageMargin() {
		return getInt("rightImageMargin", 0);
	}

	public int getSelectedButton() {
		// Defaults to 0 when the attribute is absent.
		return getInt("selectedButton", 0);
	}

	public boolean selectedButtonReselects() {
		return getBool("selectedButtonReselects");
	}

	public boolean vibrateOnSelect() {
		return getBool("vibrateOnSelect");
	}
}
