/*
 * A home-screen widget provider that shows a digital clock with the date, the weekday, an optional
 * AM/PM label and the next alarm text. onReceive saves the context and, for the custom update
 * action, calls onUpdate for all instances. onUpdate lazily builds a CustomDigitalClockTimer,
 * whose run formats the current time and pushes one RemoteViews to every instance. run reads
 * settings through mContext, so it relies on onReceive having set it first.
 */
package com.callanix.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.RemoteViews;

import com.callanix.app.IntroActivity;
import com.callanix.app.R;
import com.callanix.util.SharedDB;

import java.util.Calendar;

/**
 * 
 * 디지털 시계를 위한 홈 스크린 위젯
 *
 */
public class DigitalClockWidget extends AppWidgetProvider {

	private CustomDigitalClockTimer clockTimer;

	/**
	 * Set on each broadcast in onReceive and used by run to read the stored settings; it is null
	 * until the first broadcast arrives.
	 */
	private Context mContext;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.mContext = context;
		
		if ("com.callanix.app.WIDGET_UPDATE_ACTION".equals(intent.getAction())) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			ComponentName thisWidget = new ComponentName(context, DigitalClockWidget.class);
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

			this.onUpdate(context, appWidgetManager, appWidgetIds);
		} else {
			super.onReceive(context, intent);
		}
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		if (clockTimer == null) clockTimer = new CustomDigitalClockTimer(context, appWidgetManager);
		clockTimer.run();
	}

	private class CustomDigitalClockTimer {

		private ComponentName thisWidget;
		
		private RemoteViews remoteViews;
		
		private String[] long_week_array;
		
		private boolean isUse24Hour;
		
		private AppWidgetManager appWidgetManager;
		
		public CustomDigitalClockTimer(Context context, AppWidgetManager appWidgetManager) {
			this.appWidgetManager = appWidgetManager;
			
			Resources res = context.getResources();
			// Loaded once. run indexes it by DAY_OF_WEEK - 1, so it needs at least seven entries,
			// and entry 0 is shown on Sundays.
			long_week_array = res.getStringArray(R.array.long_week_array);
			
			remoteViews = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.widget_digital_clock);
			
			// 홈 스크린 위젯을 통해 시계 어플리케이션 실행
			Intent intent = new Intent(context, IntroActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
			remoteViews.setOnClickPendingIntent(R.id.digital_clock, pendingIntent);
			
			thisWidget = new ComponentName(context, DigitalClockWidget.class);
		}

		public void run() {
			
			// 현재 시간 가져오기
			Calendar mCal = Calendar.getInstance();
			
			String hour_str = "";
			String min_str = "";
			
			// An empty stored value means there is no active alarm, and the alarm row below is
			// then hidden.
			String wedget_next_alarm = SharedDB.getString(mContext, "wedget_next_alarm", "");
			
			// Re-read on every run, so a change to the 12/24-hour setting shows at the next
			// update.
			isUse24Hour = SharedDB.getBoolean(mContext, "is_use_24hour", false);
			
			/** 12/24시 설정에 따른 시간 표시 */
			if (isUse24Hour) {
				// HOUR_OF_DAY 7 becomes "07"; the AM/PM view is hidden in this mode.
				hour_str = mCal.get(Calendar.HOUR_OF_DAY) > 9 ? String.valueOf(mCal.get(Calendar.HOUR_OF_DAY)) : "0" + String.valueOf(mCal.get(Calendar.HOUR_OF_DAY));
				
				remoteViews.setViewVisibility(R.id.mApm, View.GONE);
			} else {
				// HOUR runs 0–11, so midnight and noon both map to 12. At 13:05, HOUR is 1, which
				// gives "01", and the label is PM because HOUR_OF_DAY is 13.
				int temp_hour = (mCal.get(Calendar.HOUR) == 0 ? 12 : mCal.get(Calendar.HOUR)); 
				hour_str = temp_hour > 9 ? String.valueOf(temp_hour) : "0" + String.valueOf(temp_hour);
				
				String apm_str = (mCal.get(Calendar.HOUR_OF_DAY) > 11 ? "PM" : "AM");
				
				remoteViews.setViewVisibility(R.id.mApm, View.VISIBLE);
				remoteViews.setTextViewText(R.id.mApm, apm_str);
			}
			
			// Padding keeps both strings two characters long, so the substring calls below split
			// them into single digits. For example, 7 minutes becomes "07" and is shown as 0 and
			// 7.
			min_str = mCal.get(Calendar.MINUTE) > 9 ? String.valueOf(mCal.get(Calendar.MINUTE)) : "0" + String.valueOf(mCal.get(Calendar.MINUTE));
			
			// MONTH is zero-based, so March 9 gives "3. 9".
			String date_str = (mCal.get(Calendar.MONTH) + 1) + ". " + mCal.get(Calendar.DAY_OF_MONTH);
			String week_str = long_week_array[mCal.get(Calendar.DAY_OF_WEEK) - 1];
			
			remoteViews.setTextViewText(R.id.mDate, date_str);		// 날짜 화면에 출력
			remoteViews.setTextViewText(R.id.mWeek, week_str); 		// 요일 화면에 출력
			
			// 현재 시간 화면에 출력 
			remoteViews.setTextViewText(R.id.hour1, hour_str.substring(0, 1));
			remoteViews.setTextViewText(R.id.hour2, hour_str.substring(1));
			remoteViews.setTextViewText(R.id.minute1, min_str.substring(0, 1));
			remoteViews.setTextViewText(R.id.minute2, min_str.substring(1));
			
			/** 활성화 된 알람이 존재하지 않다면 아이콘 및 텍스트 hide */
			if (wedget_next_alarm.equals("")) {
				remoteViews.setViewVisibility(R.id.mAlarmIcon, View.GONE);
				remoteViews.setViewVisibility(R.id.mAlarm, View.GONE);
			} else {
				remoteViews.setViewVisibility(R.id.mAlarmIcon, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.mAlarm, View.VISIBLE);
				remoteViews.setTextViewText(R.id.mAlarm, wedget_next_alarm);
			}
						
			/** 위젯 업데이트 */
			appWidgetManager.updateAppWidget(thisWidget, remoteViews);
		}
	}
}
