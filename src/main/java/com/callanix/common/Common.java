package com.callanix.common;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.callanix.app.R;
import com.callanix.bean.Alarm;
import com.callanix.bean.DisplaySize;
import com.callanix.bean.MusicDB;
import com.callanix.receiver.AlarmReceiver;
import com.callanix.service.AlarmService;
import com.callanix.service.AlarmServiceOreo;
import com.callanix.util.DBUtil;
import com.callanix.util.ToastMaster;
import com.callanix.widget.AnalogClockWidget;
import com.callanix.widget.DigitalClockWidget;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Alarm scheduling, the repeat-day rules and the app-wide starts shared by the screens, receivers
 * and services.
 */
public class Common {

	/** Vibrates 1 s, pauses 1 s; repeated while an alarm rings. */
	public static final long[] vib_pattern = {0, 1000, 1000};
	/** One short vibration. */
	public static final long[] vib_pattern_short = {0, 500};

	public static ArrayList<Alarm> getAlarmDBList(Context context) {
		ArrayList<Alarm> list = new ArrayList<Alarm>();
		for (HashMap<String, String> row : DBUtil.getInstance(context).queryForList("SELECT * FROM ALARM ORDER BY A_HOUR, A_MINUTE", (HashMap<String, String>) null)) {
			list.add(new Alarm(Integer.parseInt(row.get("A_ID")), row.get("A_HOUR"), row.get("A_MINUTE"),
					row.get("A_REPEAT"), row.get("A_MEMO"), Boolean.parseBoolean(row.get("A_ENABLED"))));
		}
		return list;
	}

	public static ArrayList<MusicDB> getMusicDBList(Context context) {
		ArrayList<MusicDB> list = new ArrayList<MusicDB>();
		for (HashMap<String, String> row : DBUtil.getInstance(context).queryForList("SELECT * FROM MUSIC", (HashMap<String, String>) null)) {
			list.add(new MusicDB(Integer.parseInt(row.get("M_ID")), row.get("M_ARTIST"), row.get("M_TITLE"), row.get("M_URI")));
		}
		return list;
	}

	/** "1010000" gives {true, false, true, false, false, false, false}. */
	public static boolean[] stringToBoolean(String repeat) {
		boolean[] days = new boolean[7];
		for (int i = 0; i < days.length; i++) {
			days[i] = repeat.charAt(i) == '1';
		}
		return days;
	}

	public static String booleanToString(boolean[] repeat) {
		StringBuilder sb = new StringBuilder();
		for (boolean day : repeat) {
			sb.append(day ? '1' : '0');
		}
		return sb.toString();
	}

	/** Day i of the repeat array is bit i; 0 when no day repeats. */
	public static int getRepeat(boolean[] repeat) {
		int days = 0;
		for (int i = 0; i < repeat.length; i++) {
			if (repeat[i]) {
				days |= 1 << i;
			}
		}
		return days;
	}

	/**
	 * Repeat days as bits, bit 0 being Monday, as week_array lists them.
	 */
	public static class DaysOfWeek {

		private int mDays;

		public DaysOfWeek(int days) {
			mDays = days;
		}

		/** Days from c's day to the next repeat day (0 when c's day repeats), -1 when none. */
		public int getNextAlarm(Calendar c) {
			if (mDays == 0) {
				return -1;
			}
			// DAY_OF_WEEK runs from Sunday (1); Monday becomes index 0.
			int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
			int dayCount = 0;
			while (((mDays >> ((today + dayCount) % 7)) & 1) == 0) {
				dayCount++;
			}
			return dayCount;
		}
	}

	/** The next moment after now at hour:minute on a repeat day, or on any day when none is set. */
	public static Calendar calculateAlarm(int hour, int minute, DaysOfWeek daysOfWeek) {
		Calendar c = Calendar.getInstance();
		long now = c.getTimeInMillis();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (c.getTimeInMillis() <= now) {
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		int addDays = daysOfWeek.getNextAlarm(c);
		if (addDays > 0) {
			c.add(Calendar.DAY_OF_YEAR, addDays);
		}
		return c;
	}

	public static long getAlarmTime(int hour, int minute, int repeat) {
		return calculateAlarm(hour, minute, new DaysOfWeek(repeat)).getTimeInMillis();
	}

	/** The PendingIntent that AlarmAlertActivity.setAlarm makes for the same id. */
	private static PendingIntent getAlarmIntent(Context context, int id) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction("com.callanix.app.ALARM_ACTION");
		intent.putExtra("a_id", id);
		return PendingIntent.getBroadcast(context, id, intent, 0);
	}

	public static void setAlarmAction(Context context, int id, long time) {
		PendingIntent pi = getAlarmIntent(context, id);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pi);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			am.setExact(AlarmManager.RTC_WAKEUP, time, pi);
		} else {
			am.set(AlarmManager.RTC_WAKEUP, time, pi);
		}
		setNoticeAlarm(context);
	}

	public static void cancelAlarm(Context context, int id) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(getAlarmIntent(context, id));
		setNoticeAlarm(context);
	}

	/** Asks AlarmReceiver to refresh the next-alarm notification, widget text and listeners. */
	public static void setNoticeAlarm(Context context) {
		createChannel(context, "1001", R.string.alarm_setting_time);
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction("com.callanix.app.NEXT_ALARM_ACTION");
		context.sendBroadcast(intent);
	}

	/** Starts the hourly chime service, as a foreground service from O on. */
	public static void setOclockService(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			createChannel(context, "AlarmClock", R.string.app_name);
			context.startForegroundService(new Intent(context, AlarmServiceOreo.class));
		} else {
			context.startService(new Intent(context, AlarmService.class));
		}
	}

	private static void createChannel(Context context, String id, int name) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.createNotificationChannel(new NotificationChannel(id, context.getString(name), NotificationManager.IMPORTANCE_LOW));
		}
	}

	public static void setWidgetUpdate(Context context) {
		Class<?>[] widgets = {AnalogClockWidget.class, DigitalClockWidget.class};
		for (Class<?> widget : widgets) {
			Intent intent = new Intent(context, widget);
			intent.setAction("com.callanix.app.WIDGET_UPDATE_ACTION");
			context.sendBroadcast(intent);
		}
	}

	public static DisplaySize getDisplay(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new DisplaySize(dm.widthPixels, dm.heightPixels);
	}

	/** Tells how long from now until time, keeping a single toast on screen. */
	public static void popAlarmSetToast(Context context, long time) {
		long delta = time - System.currentTimeMillis();
		long hours = delta / (60 * 60 * 1000);
		long minutes = delta / (60 * 1000) % 60;
		Toast toast = Toast.makeText(context, context.getString(R.string.alarm_set_toast, hours, minutes), Toast.LENGTH_LONG);
		ToastMaster.setToast(toast);
		toast.show();
	}
}
