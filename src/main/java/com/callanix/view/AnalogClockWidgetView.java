/*
 * An ImageView that renders an analog clock for a home-screen widget. onDraw reads the stored
 * Calendar and draws the face, the hour hand and then the minute hand, so later hands paint over
 * earlier ones.
 */
package com.callanix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;
import android.widget.RemoteViews;

import java.util.Calendar;

@RemoteViews.RemoteView
public class AnalogClockWidgetView extends ImageView {

	private Calendar mCalendar = Calendar.getInstance();
	private ClockFace mClockFace;
	private HourHand mHourHand;
	private MinuteHand mMinuteHand;
	
	public AnalogClockWidgetView(Context context) {
		super(context);
		mClockFace = new ClockFace();
		mHourHand = new HourHand();
		mMinuteHand = new MinuteHand();
	}

	public Calendar getTime() {
		return mCalendar;
	}

	public void setTime(Calendar time) {
		this.mCalendar = time;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int minutes = mCalendar.get(Calendar.MINUTE);
		// HOUR runs 0–11, so 3:30 PM gives 3 + 30/60 = 3.5, which places the hour hand between two
		// marks.
		float hours = mCalendar.get(Calendar.HOUR) + ((float) minutes / 60);
		mClockFace.draw(canvas);
		mHourHand.drawHours(canvas, hours);
		mMinuteHand.drawMinutes(canvas, minutes);
	}
}
