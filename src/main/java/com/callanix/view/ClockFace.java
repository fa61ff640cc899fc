/*
 * Draws the clock dial: sixty tick marks on a circle sized to the canvas's smaller side, and a
 * small dot at the center.
 */
package com.callanix.view;

import android.graphics.Canvas;
import android.graphics.Paint;

public class ClockFace extends AbstractClockObject {

	protected static final float sizePercent = 5.0F;
	
	@Override
	public void draw(Canvas canvas) {

		float size = Math.min(canvas.getWidth(), canvas.getHeight());
		// On the 450-pixel widget bitmap, size is 450 and sizeOfBorder is 2250. That gives 1.875
		// px lines, a radius of 213.75, and ticks that are 22.5 or 45 px long.
		float sizeOfBorder = sizePercent * size;
		float widthOfLine = sizeOfBorder / 1200;
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setARGB(255, 255, 255, 255);

		float centerX = (float) canvas.getWidth() / 2;
		float centerY = (float) canvas.getHeight() / 2;
		float radius = 0.95F  * (size / 2);
		
		float smallradiusSize = sizeOfBorder / 100;
		float largeradiusSize = sizeOfBorder / 50;
		
		for(int i = 0; i < 60; i++) {
			// Every fifth tick, 12 of the 60, is twice as long and twice as thick.
			boolean isLarge = i % 5 == 0;
			paint.setStrokeWidth(isLarge ? widthOfLine * 2 : widthOfLine);
			
			float radian = (float) ((i / 60F) * 2 * Math.PI);
			float startx = (float) (centerX + Math.sin(radian)
					* (radius - (isLarge ? largeradiusSize : smallradiusSize)));
			float starty = (float) (centerY + Math.cos(radian)
					* (radius - (isLarge ? largeradiusSize : smallradiusSize)));
			float stopx = (float) (centerX + Math.sin(radian) * (radius));
			float stopy = (float) (centerY + Math.cos(radian) * (radius));
	
			canvas.drawLine(startx, starty, stopx, stopy, paint);
		}
		
		canvas.drawCircle(centerX, centerY, sizeOfBorder / 500, paint);
	}
}
