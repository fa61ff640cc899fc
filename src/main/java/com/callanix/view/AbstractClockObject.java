package com.callanix.view;

import android.graphics.Canvas;

/**
 * A part of the analog clock that paints itself onto the whole canvas.
 */
public abstract class AbstractClockObject {

	public abstract void draw(Canvas canvas);
}
