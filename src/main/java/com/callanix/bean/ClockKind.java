package com.callanix.bean;

import android.graphics.drawable.Drawable;

/**
 * One clock theme row: its clock_kind value, preview image and name.
 */
public class ClockKind {

	private int id;
	private Drawable image;
	private String name;

	public ClockKind(int id, Drawable image, String name) {
		this.id = id;
		this.image = image;
		this.name = name;
	}

	public Drawable getImage() {
		return image;
	}

	public String getName() {
		return name;
	}
}
