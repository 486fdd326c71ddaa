package com.soltatra.app.models.blocks;

import android.graphics.Color;

import com.soltatra.app.models.other.DataSourcePath;
import com.soltatra.app.models.other.EventHandler;
import com.soltatra.app.models.other.settings.Setting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A block element of app.xml. Its type picks the model class of that name (type "Html" gives
 * HtmlBlock); a type without one is a plain Block. The getters read the element's attributes.
 */
public class Block extends EventHandler {
	/** The attributes that name the data paths a block shows. */
	private static final String[] DATA_SOURCE_ATTRIBUTES = { "dataSource", "feed", "navigationDataSource", "timedDataSource" };

	private ArrayList<Setting> mSettings = new ArrayList<Setting>();
	private boolean mIsMiddleBlock;

	public Block(HashMap<String, String> attributes) {
		super(attributes);
	}

	public static Block getBlockWithAttributes(HashMap<String, String> attributes) {
		try {
			Class<?> blockClass = Class.forName(Block.class.getPackage().getName() + "." + attributes.get("type") + "Block");
			return (Block) blockClass.getConstructor(HashMap.class).newInstance(attributes);
		} catch (Exception e) {
			return new Block(attributes);
		}
	}

	/** The class the block's setting elements become; null when it takes none. */
	public Class getSettingClass() {
		return null;
	}

	public void addSetting(Setting setting) {
		mSettings.add(setting);
	}

	public List<Setting> getSettings() {
		return mSettings;
	}

	public String getBlockID() {
		return mAttributes.get("id");
	}

	public String getType() {
		return mAttributes.get("type");
	}

	public String getName() {
		return getValue("name");
	}

	public int getFillColor() {
		return getColor("fillColor");
	}

	/** A fill colour that is set and not opaque. */
	public boolean hasAlphaFillColor() {
		return mAttributes.containsKey("fillColor") && Color.alpha(getFillColor()) < 0xFF;
	}

	public String getBackgroundImage() {
		return getValue("backgroundImage");
	}

	public int getRowBackgroundColor() {
		return getColor("rowBackgroundColor");
	}

	public int getPaddingLeft() {
		return getInt("paddingLeft", 0);
	}

	public int getPaddingTop() {
		return getInt("paddingTop", 0);
	}

	public int getPaddingRight() {
		return getInt("paddingRight", 0);
	}

	public int getPaddingBottom() {
		return getInt("paddingBottom", 0);
	}

	public boolean hasPadding() {
		return getPaddingLeft() > 0 || getPaddingTop() > 0 || getPaddingRight() > 0 || getPaddingBottom() > 0;
	}

	public boolean showsDataLoadingIndicator() {
		return getBool("showsDataLoadingIndicator");
	}

	public boolean allowsNavigation() {
		return getBool("allowsNavigation");
	}

	public DataSourcePath getNavigationDatasource() {
		return getDataSourcePath("navigationDataSource");
	}

	public ArrayList<String> getDataSourcePaths() {
		ArrayList<String> paths = new ArrayList<String>();
		for (String name : DATA_SOURCE_ATTRIBUTES)
			if (mAttributes.get(name) != null)
				paths.add(mAttributes.get(name));
		return paths;
	}

	public void setIsMiddleBlock(boolean isMiddleBlock) {
		mIsMiddleBlock = isMiddleBlock;
	}

	public boolean isMiddleBlock() {
		return mIsMiddleBlock;
	}
}
