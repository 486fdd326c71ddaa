package com.soltatra.app.other.listener;

/**
 * Hears the new value of a key of KeyValueChangeMgr, such as a data source's cursor.
 */
public interface OnKeyValueChangeListener {
	public void valueChanged(int value, int grouping);
}
