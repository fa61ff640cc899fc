/*
 * Draws a red seconds hand from the canvas center using the same pattern as the other hands.
 * drawSeconds stores the second, and draw then computes the angle and length.
 */
package com.callanix.view;

import android.graphics.Canvas;
import android.graphics.Paint;

public class SecondsHand extends AbstractClockObject {

	private static final float lengthPercent = 47.5F;
	private int seconds;
	
	public void drawSeconds(Canvas canvas, int seconds) {
		this.seconds = seconds;
		draw(canvas);
	}
	
	@Override
	public void draw(Canvas canvas) {
		float size = Math.min(canvas.getWidth(), canvas.getHeight());
		// On a 450-pixel canvas the hand is 213.75 px long, the same as the dial radius, with a
		// 3.5625 px stroke.
		float secondsLength = lengthPercent * size;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setARGB(255, 255, 0, 0);
		paint.setStrokeWidth(secondsLength / 6000);
		
		float radian = (float) (((seconds / 60F) * -2F + 1) * Math.PI);
		float centerX = (float) canvas.getWidth() / 2;
		float centerY = (float) canvas.getHeight() / 2;
		float targetX = (float) (centerX + Math.sin(radian) * (secondsLength / 100));
		float targetY = (float) (centerY + Math.cos(radian) * (secondsLength / 100));
		
		canvas.drawLine(centerX, centerY, targetX, targetY, paint);
	}

}
