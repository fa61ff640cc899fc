/*
 * Single-method callback interface; implementers supply the no-argument onFinish hook.
 */
package com.callanix.listener;

public interface OnFinishActivityListener {

	public abstract void onFinish();

}
