/*
 * An immutable pair of width and height in pixels, as Common.getDisplay fills it from
 * DisplayMetrics.
 */
package com.callanix.bean;

/**
 * The screen size in pixels.
 */
public class DisplaySize {

	private int width;
	private int height;

	public DisplaySize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
