/*
 * Draws the minute hand as a white line from the canvas center, longer than the hour hand.
 * drawMinutes stores the whole minute and then calls draw.
 */
package com.callanix.view;

import android.graphics.Canvas;
import android.graphics.Paint;

public class MinuteHand extends AbstractClockObject {

	private static final float lengthPercent = 35F;
	private int minutes;
	
	public void drawMinutes(Canvas canvas, int minutes) {
		this.minutes = minutes;
		draw(canvas);
	}

	@Override
	public void draw(Canvas canvas) {
		float size = Math.min(canvas.getWidth(), canvas.getHeight());
		// On a 450-pixel canvas this is 15750, which gives a 157.5 px hand and a 6.3 px stroke.
		float minutesLength = lengthPercent * size;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setARGB(255, 255, 255, 255);
		paint.setStrokeWidth(minutesLength / 2500);
		
		// Minute 15 gives π/2 and points right; minute 0 gives π and points up.
		float radian = (float) (((minutes / 60F) * -2F + 1) * Math.PI);
		float centerX = (float) canvas.getWidth() / 2;
		float centerY = (float) canvas.getHeight() / 2;
		// x좌표값
		float targetX = (float) (centerX + Math.sin(radian) * (minutesLength / 100));
		// y좌표값
		float targetY = (float) (centerY + Math.cos(radian) * (minutesLength / 100));
	
		canvas.drawLine(centerX, centerY, targetX, targetY, paint);
	}
}
