/*
 * Single-method callback interface; implementers supply the no-argument disabledRingCheck hook.
 */
package com.callanix.listener;

public interface OnDisbledRingCheckListener {
	public abstract void disabledRingCheck();
}
