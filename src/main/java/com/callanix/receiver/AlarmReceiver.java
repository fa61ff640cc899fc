/*
 * Broadcast receiver that checks the intent action in separate if statements, not else-if. The
 * alarm action relaunches the received intent, extras included, as AlarmAlertActivity. The service
 * action calls Common.setOclockService. The next-alarm action fills isNotiAlarm and nm, then
 * setNextAlarm loads the earliest alarm and formats its time with a day label. It stores that text
 * for the widget, posts or cancels notification 1004, and broadcasts the text under
 * RETURN_ALARM_ACTION.
 */
package com.callanix.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;

import com.callanix.app.AlarmAlertActivity;
import com.callanix.app.MainActivity;
import com.callanix.app.R;
import com.callanix.common.Common;
import com.callanix.util.DBUtil;
import com.callanix.util.Dlog;
import com.callanix.util.SharedDB;

import java.util.Calendar;
import java.util.HashMap;

public class AlarmReceiver extends BroadcastReceiver {

	private NotificationManager nm;
	private boolean isNotiAlarm;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.callanix.app.ALARM_ACTION")) {
			// do popup alarm class.
			intent.setClass(context, AlarmAlertActivity.class);
			// A receiver context has no activity task, so FLAG_ACTIVITY_NEW_TASK is needed to
			// start an activity from here; setFlags also replaces any flags the broadcast carried.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

		if (intent.getAction().equals("com.callanix.app.NEXT_ALARM_ACTION")) {
			Dlog.d("====Common.NEXT_ALARM_ACTION====");
			// isNotiAlarm and nm are set only here and read by setNextAlarm, so they must be
			// assigned before that call.
			isNotiAlarm = SharedDB.getBoolean(context, "is_noti_alarm", true);
			nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			setNextAlarm(context);
		}

		if (intent.getAction().equals("android.intent.action.ACTION_POWER_CONNECTED")) {
			// go main acticity
			if(SharedDB.getBoolean(context, "is_connect_plug", false)) {
				intent.setClass(context, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}

		if (intent.getAction().equals("android.intent.action.ACTION_POWER_DISCONNECTED")) {
		}

		if (intent.getAction().equals("com.callanix.app.ALARM_SERVICE_ACTION")) {
			Common.setOclockService(context);
		}

	}

	/*
	 * Finds the next enabled alarm, stores its text for the widget,
	 * updates the notification and broadcasts the text.
	 */
	private void setNextAlarm(Context context) {
		HashMap<String, String> param = new HashMap<String, String>();

		// Selects the row whose A_TIME equals the smallest A_TIME among enabled alarms; a null
		// result is treated below as no upcoming alarm.
		HashMap<String, String> alarm = DBUtil.getInstance(context).queryForObject(
						"SELECT * FROM ALARM " 
					   +"WHERE  A_TIME = (SELECT MIN(A_TIME) FROM ALARM WHERE A_ENABLED = 'true')",
						param);

		Intent intent = new Intent("com.callanix.app.RETURN_ALARM_ACTION");

		// With nothing scheduled, listeners get an empty next_alarm extra, the notification and
		// widget text are cleared, and formatting is skipped.
		if (alarm == null) {
			intent.putExtra("next_alarm", "");
			context.sendBroadcast(intent);
			nm.cancel(1004);
			SharedDB.setValue(context, "wedget_next_alarm", "");
			return;
		}

		int hour = Integer.parseInt(alarm.get("A_HOUR"));
		int minute = Integer.parseInt(alarm.get("A_MINUTE"));

		boolean repeat[] = Common.stringToBoolean(alarm.get("A_REPEAT"));
		int repeatType = Common.getRepeat(repeat);

		// time of the next alarm in millis.
		long nextTime = getAlarmTime(hour, minute, repeatType);

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(nextTime);

		// cur_cal becomes 23:59:59 today (milliseconds left as they were), the bound for the
		// "today" label; adding one day below gives the "tomorrow" bound.
		Calendar cur_cal = Calendar.getInstance();
		cur_cal.setTimeInMillis(System.currentTimeMillis());
		cur_cal.set(Calendar.HOUR_OF_DAY, 23);
		cur_cal.set(Calendar.MINUTE, 59);
		cur_cal.set(Calendar.SECOND, 59);

		int weekDay = cal.get(Calendar.DAY_OF_WEEK);
		String day = "";

		// Example: at Monday 10:00, an alarm due Monday 22:00 reads "today", one due Tuesday 07:00
		// reads "tomorrow", and one due Thursday gets the long weekday name from DAY_OF_WEEK.
		if (cal.getTimeInMillis() <= cur_cal.getTimeInMillis()) {
			day = context.getResources().getText(R.string.today).toString();						
		} else {
			cur_cal.add(Calendar.DAY_OF_YEAR, 1);
			if (cal.getTimeInMillis() <= cur_cal.getTimeInMillis()) {
				day = context.getResources().getText(R.string.tomorrow).toString();
			} else {
				day = DateUtils.getDayOfWeekString(weekDay, DateUtils.LENGTH_LONG);
			}
		}

		String st;
		if (SharedDB.getBoolean(context, "is_use_24hour", false)) {
			// Zero-padded 24-hour text, e.g. hour 7, minute 5 gives "07:05, today".
			st = (hour < 10 ? "0" : "") + hour
				    +":" + (minute < 10 ? "0" : "") + minute
				    +", " + day;

		} else {
			String am_pm = "";
			
			// In 12-hour text, 13:05 becomes 01:05 PM, 12:30 stays 12:30 PM, 00:30 becomes 12:30
			// AM and 09:00 stays 09:00 AM.
			if(hour > 11)
			{
				am_pm = DateUtils.getAMPMString(Calendar.PM);
				if (hour > 12) {
					hour = hour - 12;
				}
			}
			else
			{
				am_pm = DateUtils.getAMPMString(Calendar.AM);
				if (hour == 0) {
					hour = 12;
				}
			}

			// Same zero padding as the 24-hour text, with the locale's AM/PM marker from DateUtils
			// placed before the day label.
			st = (hour < 10 ? "0" : "") + hour
				    +":" + (minute < 10 ? "0" : "") + minute
				    +" "+am_pm+", " + day;
		}

		SharedDB.setValue(context, "wedget_next_alarm", st);
		
		// The notification appears only when "is_noti_alarm" (default true) is on and the row has
		// an A_ID; every other path cancels id 1004.
		if(isNotiAlarm) {
			if (alarm.get("A_ID") != null) {
				Intent i = new Intent();
				i.setClass(context, MainActivity.class);
	
				PendingIntent pIntent = PendingIntent.getActivity(context, 0, i, 0);
	
				NotificationCompat.Builder builder;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// From Android O a notification needs a channel, so the builder is given
					// channel id "1001".
					builder = new NotificationCompat.Builder(context, "1001");
				} else {
					builder = new NotificationCompat.Builder(context);
				}
				builder.setSmallIcon(R.drawable.ic_alarm_white_24dp);
				builder.setContentTitle(context.getText(R.string.alarm_setting_time).toString());
				builder.setContentText(st);
				// Not auto-cancelled, so tapping it opens MainActivity without removing it;
				// posting again under 1004 replaces its text.
				builder.setAutoCancel(false);
				builder.setContentIntent(pIntent);
	
				NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				
				manager.notify(1004, builder.build());
				
			} else {
				nm.cancel(1004);
			}
		}else {
			nm.cancel(1004);
		}

		intent.putExtra("next_alarm", st);
		context.sendBroadcast(intent);
	}

	/**
	 * Builds a DaysOfWeek from the repeat value and returns the epoch millis of the Calendar that
	 * Common.calculateAlarm gives back.
	 */
	private long getAlarmTime(int time_hour, int time_min, int daysofweek) {

		Calendar alarmTime = Common.calculateAlarm(time_hour, time_min, new Common.DaysOfWeek(daysofweek));
		return alarmTime.getTimeInMillis();
	}

}
