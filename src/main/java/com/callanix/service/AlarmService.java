/*
 * Sticky service that chimes on the hour. onCreate registers an inner receiver for time tick, time
 * change and date change broadcasts; each one refreshes the widget and calls oClockPlay, which
 * acts only in minute 0 of an hour the settings enable. play picks a raw clip named by language
 * and 12-hour index, vibrates, and may open OClockAlertActivity. onDestroy unregisters the
 * receiver, releases the player and sends ALARM_SERVICE_ACTION to AlarmReceiver, which calls
 * Common.setOclockService.
 */
package com.callanix.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.os.Vibrator;

import com.callanix.app.OClockAlertActivity;
import com.callanix.common.Common;
import com.callanix.receiver.AlarmReceiver;
import com.callanix.util.Dlog;
import com.callanix.util.SharedDB;

import java.util.Calendar;
import java.util.Locale;

public class AlarmService extends Service {

	/**
	 * Created up front; stop() sets it to null and play creates a new one when needed.
	 */
	private MediaPlayer mp = new MediaPlayer();
	private Vibrator vib;
	private static AlarmService instance;

	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_TIME_TICK) || 
					intent.getAction().equals(Intent.ACTION_TIME_CHANGED) || 
					intent.getAction().equals(Intent.ACTION_DATE_CHANGED)) {
				Common.setWidgetUpdate(context);
				oClockPlay(context);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed; the start
		// intent is not used.
		return START_STICKY;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		this.vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_DATE_CHANGED);

		registerReceiver(mBroadcastReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
		stop();

		Intent intent = new Intent(this, AlarmReceiver.class);
		intent.setAction("com.callanix.app.ALARM_SERVICE_ACTION");

		sendBroadcast(intent);
	}

	private void oClockPlay(Context context) {
		boolean result = false;
		Calendar c = Calendar.getInstance();

		// Master switch, sound and vibration all default to on.
		if (SharedDB.getBoolean(context, "o_clock_enable", true)) {
			boolean sound = SharedDB.getBoolean(context, "o_clock_sound", true);
			boolean vib = SharedDB.getBoolean(context, "o_clock_vib", true);

			if (sound || vib) {

				String lang = Locale.getDefault().getLanguage();
				int oclockHour;

				// Only the iteration whose i equals the current hour can pass the check below, so
				// one call chimes at most once. Example: at 15:00, i = 15 reads "oclock_15"
				// (default true) and plays clip 3.
				for (int i = 0; i < 24; i++) {
					int j = i >= 12 ? (i - 12) : i;
					int currentHour = c.get(Calendar.HOUR_OF_DAY);
					Dlog.d("currentHour : " + currentHour);

					// At midnight the oclock_0 setting decides and clip index 0 plays.
					if (currentHour == 0) {
						oclockHour = 0;
						j = 0;
					} else {
						oclockHour = currentHour;
					}
					Dlog.d("oclockHour : " + oclockHour + " j : " + j + " i :" + i);

					if (oclockHour == i && c.get(Calendar.MINUTE) == 0) {
						// daytime hours are enabled by default
						switch (i) {
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
							result = SharedDB.getBoolean(this, "oclock_" + i, false);
							break;
						case 6:
						case 7:
						case 8:
						case 9:
						case 10:
						case 11:
						case 12:
						case 13:
						case 14:
						case 15:
						case 16:
						case 17:
							result = SharedDB.getBoolean(this, "oclock_" + i, true);
							break;
						case 18:
						case 19:
						case 20:
						case 21:
						case 22:
						case 23:
						case 0:
							result = SharedDB.getBoolean(this, "oclock_" + i, false);
							break;
						}

						if (result) {
							// Korean and Chinese have their own clips; every other language uses
							// the English ones.
							if (lang.equals("ko") || lang.equals("zh")) {
								play(context, lang, j, sound, vib);
							} else {
								play(context, "en", j, sound, vib);
							}
						}
					}
				}
			}
		}
	}

	public void play(Context context, String lang, int j, boolean sound, boolean vib) {
		try {
			if (sound) {
				if (mp == null)
					mp = new MediaPlayer();

				// Resource name is language plus index, e.g. "en3"; getIdentifier returns 0 when
				// no such raw resource exists.
				int resid = context.getResources().getIdentifier(lang + j, "raw", context.getPackageName());
				// reset puts a player that already played back into the idle state so
				// setDataSource may be called again.
				mp.reset();

				mp.setDataSource(context, Uri.parse("android.resource://com.callanix.app/" + resid));
				mp.prepare();
				mp.setLooping(false);
				mp.start();
			}

			if (this.vib == null)
				this.vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

			// A repeat index of -1 plays the vibration pattern once.
			if (vib)
				this.vib.vibrate(Common.vib_pattern_short, -1);

		} catch (Exception e) {
			// A failure in sound or vibration is printed and swallowed, so the popup setting is
			// still checked.
			e.printStackTrace();
		}

		// show the on-the-hour popup if enabled.
		boolean popup = SharedDB.getBoolean(context, "o_clock_popup", false);

		if (popup) {
			Intent intent = new Intent(context, OClockAlertActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			context.startActivity(intent);
		}
	}

	public void stop() {
		// Does nothing once the player has been released.
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
	}
}
