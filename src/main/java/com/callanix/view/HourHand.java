/*
 * Draws the hour hand as a white line from the canvas center. drawHours stores the fractional hour
 * and then calls draw, which reads it.
 */
package com.callanix.view;

import android.graphics.Canvas;
import android.graphics.Paint;

public class HourHand extends AbstractClockObject {

	private static final float lengthPercent = 25F;
	private float hours;
	
	public void drawHours(Canvas canvas, float hours) {
		this.hours = hours;
		draw(canvas);
	}

	@Override
	public void draw(Canvas canvas) {
		float size = Math.min(canvas.getWidth(), canvas.getHeight());
		float hoursLength = lengthPercent * size;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setARGB(255, 255, 255, 255);
		paint.setStrokeWidth(hoursLength / 2000);
		
		// The angle is (1 - h/6)·π, with sin used for x and cos for y. So 0 hours gives π and
		// points straight up, and 3 hours gives π/2 and points right.
		float radian = (float) (((hours / 12F) * -2F + 1) * Math.PI);
		float centerX = (float) canvas.getWidth() / 2;
		float centerY = (float) canvas.getHeight() / 2;
		float targetX = (float) (centerX + Math.sin(radian) * (hoursLength / 100));
		float targetY = (float) (centerY + Math.cos(radian) * (hoursLength / 100));
		
		canvas.drawLine(centerX, centerY, targetX, targetY, paint);
	}

}
