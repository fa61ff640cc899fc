/*
 * Single-method callback interface; implementers supply the no-argument disabledMusicCheck hook.
 */
package com.callanix.listener;

public interface OnDisbledMusicCheckListener {
	public abstract void disabledMusicCheck();
}
