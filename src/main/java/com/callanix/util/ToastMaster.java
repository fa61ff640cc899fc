package com.callanix.util;

import android.widget.Toast;

/**
 * 토스트를 하나만 유지하도록 singleton 으로 관리한다.
 * 새 토스트를 설정하면 이전 토스트는 취소된다.
 */
public class ToastMaster {

	private ToastMaster() {}

	private static Toast sToast;

	public static void setToast(Toast toast) {
		// The previous toast is cancelled before its reference is replaced, so only one is kept.
		if (ToastMaster.sToast != null) {
			ToastMaster.sToast.cancel();
		}

		// Only stores the toast; the caller still has to show it.
		ToastMaster.sToast = toast;
	}

	public static void cancelToast() {
		if (sToast != null) {
			sToast.cancel();
		}
		sToast = null;
	}
}
