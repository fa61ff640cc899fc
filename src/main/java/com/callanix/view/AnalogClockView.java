package com.callanix.view;

import android.content.Context;
import android.graphics.Canvas;

import java.util.Calendar;

/**
 * The analog clock of the full screens: the widget's face and hands plus the seconds hand, since
 * these screens redraw every second.
 */
public class AnalogClockView extends AnalogClockWidgetView {

	private SecondsHand mSecondsHand = new SecondsHand();

	public AnalogClockView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mSecondsHand.drawSeconds(canvas, getTime().get(Calendar.SECOND));
	}
}
