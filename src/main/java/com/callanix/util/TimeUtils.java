/*
 * Returns a new Calendar set to the current time in the default time zone and locale.
 */
package com.callanix.util;

import java.util.Calendar;

public class TimeUtils {

    public TimeUtils() {}

    public Calendar getCurrentTime() {
        return Calendar.getInstance();
    }

}
