/*
 * Callback pairing a getter for the selected item's string with a handler taking a string map.
 */
package com.callanix.listener;

import java.util.Map;

public interface OnSelectSoundListener {
	public abstract String getSelectItem();
	public abstract void   onSelectItem(Map<String, String> map);
}
