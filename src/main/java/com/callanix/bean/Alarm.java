/*
 * Holds one alarm row's id, stored hour and minute text, repeat string, memo and enabled flag.
 * Only the enabled flag can change after construction, through setIsBtnClicked.
 */
package com.callanix.bean;

/**
 * One ALARM row as the alarm list shows it. isBtnClicked is the row's A_ENABLED.
 */
public class Alarm {

	private int id;
	/**
	 * Kept as the stored text, e.g. "07" and "30", so leading zeros stay.
	 */
	private String hour;
	private String minute;
	private String repeat;
	private String memo;
	private boolean isBtnClicked;

	public Alarm(int id, String hour, String minute, String repeat, String memo, boolean isBtnClicked) {
		this.id = id;
		this.hour = hour;
		this.minute = minute;
		this.repeat = repeat;
		this.memo = memo;
		this.isBtnClicked = isBtnClicked;
	}

	public int getId() {
		return id;
	}

	public String getHour() {
		return hour;
	}

	public String getMinute() {
		return minute;
	}

	public String getRepeat() {
		return repeat;
	}

	public String getMemo() {
		return memo;
	}

	public boolean isBtnClicked() {
		return isBtnClicked;
	}

	public void setIsBtnClicked(boolean isBtnClicked) {
		this.isBtnClicked = isBtnClicked;
	}
}
