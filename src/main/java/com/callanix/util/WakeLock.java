/*
 * Holds at most one static wake lock that keeps the screen on and turns it on when taken;
 * acquiring does nothing while one is held, and releasing clears it so a later acquire makes a new
 * one.
 */
package com.callanix.util;

import android.content.Context;
import android.os.PowerManager;

public class WakeLock {
	private static final String TAG = "WakeLock";

	private static PowerManager.WakeLock sCpuWakeLock;

	public static void acquireCpuWakeLock(Context context) {
		Dlog.v("Acquiring cpu wake lock");
		if (sCpuWakeLock != null)
		{
		  Dlog.v("sCpuWakeLock != null");
			return;
		}

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		sCpuWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, TAG);
		sCpuWakeLock.acquire();
	}

	public static void releaseCpuLock() {
		Dlog.v("Releasing cpu wake lock");
		if (sCpuWakeLock != null) {
			sCpuWakeLock.release();
			sCpuWakeLock = null;
		}
	}
}
