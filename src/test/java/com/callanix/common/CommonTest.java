/*
 * Checks rules of Common and CommonUtil: the next alarm time for a given repeat set, the
 * repeat-string round trip and its bit mask, and the pixel-to-dp conversion. It also checks that
 * AlarmAlertActivity's private snooze and auto-off value arrays agree with the label resources.
 * Before each test the clock is set to 12:00 through the at helper. The default time zone, saved
 * when the instance is built, is put back after each test.
 */
package com.callanix.common;

import com.callanix.app.AlarmAlertActivity;
import com.callanix.app.R;
import com.callanix.util.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.TimeZone;

import static com.callanix.AlarmJobsTest.at;
import static com.callanix.AlarmJobsTest.day;
import static com.callanix.AlarmJobsTest.on;
import static org.junit.Assert.assertEquals;

/** Rules of Common, with the local clock at about 12:00. */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {
    TimeZone zone = TimeZone.getDefault();

    @Before
    public void noon() throws Exception { at(12, 0); }

    @After
    public void restore() { TimeZone.setDefault(zone); }

    static void next(int days, int h, int m, boolean[] repeat) {
        // The expected time is h:m, days days after the local 12:00 used as now. The actual one
        // comes from getAlarmTime with the repeat mask built from the flags.
        assertEquals(day(days, h, m).getTimeInMillis(), Common.getAlarmTime(h, m, Common.getRepeat(repeat)));
    }

    @Test
    public void nextTimeAcrossDaysAndRepeatSets() {
        // With no repeat days set, 13:00 is still ahead of 12:00 and falls today, while 11:00 has
        // passed and moves to tomorrow.
        next(0, 13, 0, new boolean[7]);
        next(1, 11, 0, new boolean[7]);
        // With only day 0 set, 13:00 still falls today, but 11:00 waits a full week, for day 0
        // again.
        next(0, 13, 0, on(0));
        next(7, 11, 0, on(0));
        // With days 0, 2 and 5 set, 11:00 has passed and the next match is two days later.
        next(2, 11, 0, on(0, 2, 5));
    }

    @Test
    public void repeatTextRoundTrip() {
        assertEquals("1010001", Common.booleanToString(Common.stringToBoolean("1010001")));
        // Character i maps to bit 1 << i: the 1s at positions 0, 2 and 6 give 1 + 4 + 64 = 69.
        assertEquals(1 + 4 + 64, Common.getRepeat(Common.stringToBoolean("1010001")));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void dpFromPixelRoundsToNearest() {
        // At xhdpi a dp is two pixels, so 20 px gives 10 dp.
        assertEquals(10, CommonUtil.DPFromPixel(RuntimeEnvironment.getApplication(), 20));
    }

    /** Entry i of the snooze and auto-off lists is what AlarmAlertActivity makes of stored index i. */
    @Test
    public void snoozeAndAutoOffLabelsMatchAlertValues() throws Exception {
        // Built without setup, only field initializers run, which is enough to read the two
        // arrays.
        AlarmAlertActivity a = Robolectric.buildActivity(AlarmAlertActivity.class).get();
        // Snooze values are counted in minutes, so they are multiplied by 60000 to compare in ms;
        // auto-off values are compared as they are.
        check(a, "snooze_array", R.array.snooze_duration_entries, 60000);
        check(a, "auto_off_array", R.array.auto_off_array, 1);
    }

    static void check(AlarmAlertActivity a, String field, int labels, int unit) throws Exception {
        Field f = AlarmAlertActivity.class.getDeclaredField(field);
        f.setAccessible(true);
        int[] values = (int[]) f.get(a);
        String[] names = RuntimeEnvironment.getApplication().getResources().getStringArray(labels);
        assertEquals(names.length, values.length);
        for (int i = 0; i < names.length; i++) {
            String[] n = names[i].split(" ");
            // A label whose first word is a number and whose second word is a unit becomes
            // milliseconds, so "30 seconds" gives 30000. A single-word label counts as 0.
            long ms = n.length < 2 ? 0 : Long.parseLong(n[0]) * (n[1].startsWith("second") ? 1000 : 60000);
            assertEquals(names[i], ms, (long) values[i] * unit);
        }
    }
}
