/*
 * Robolectric tests that drive the alarm features from end to end: the list screen, the edit
 * screen with its repeat, sound, snooze and auto-off subscreens, the alert screen, the next-alarm
 * notice and rescheduling at boot. Before each test the DBUtil singleton is cleared and the
 * default time zone is shifted so the local clock reads about 12:00. Rows are seeded straight into
 * ALARM, and the checks look at rows, AlarmManager schedules found by request code, players,
 * vibration and toasts. Helpers tap views by their visible text, build each screen with its own
 * controller and hand results back by hand.
 */
package com.callanix;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.callanix.app.*;
import com.callanix.common.Common;
import com.callanix.service.AlarmServiceOreo;
import com.callanix.util.DBUtil;
import com.callanix.util.SharedDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Alarm jobs J3-J8, driven through the app's screens, receivers and AlarmManager. Local time is set to about 12:00. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {
    /**
     * The external song with id 7 that Media serves; seed stores it as A_RING_URI.
     */
    static final String SONG = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/7";
    Context app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is made, before at shifts the zone, and restored by reset so
     * the shift does not carry over into other tests.
     */
    TimeZone zone = TimeZone.getDefault();
    /**
     * The last for-result start seen by open; back uses its intent to deliver the sub-screen's
     * result.
     */
    ShadowActivity.IntentForResult asked;

    /** Device audio: ringtone 3 "Bell" on internal media, song 7 "Song" by "Band" on external. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * An internal uri is treated as a ringtone query and any other as a music query.
         */
        public Cursor query(Uri uri, String[] cols, String sel, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(cols);
            boolean ring = uri.toString().contains("internal");
            // A music query with a selection returns no rows; only an unfiltered one yields the
            // song.
            if (!ring && sel != null) return c;
            Object[] row = new Object[cols.length];
            // A quoted column yields its text without the quotes, "_id" yields 3 or 7, "artist"
            // yields "Band", and any other column yields "Bell" or "Song".
            for (int i = 0; i < cols.length; i++)
                row[i] = cols[i].startsWith("\"") ? cols[i].replace("\"", "") : cols[i].equals("_id") ? (ring ? 3 : 7)
                        : cols[i].equals("artist") ? "Band" : ring ? "Bell" : "Song";
            c.addRow(row);
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // Clearing first drops any singleton left from an earlier run before the zone is shifted.
        reset();
        at(12, 0);
    }

    /** DBUtil keeps the first Context it got: each test starts on its own Application's database. */
    @After
    public void reset() throws Exception {
        // Reflection empties the static dbUtil, so the next getInstance builds on this test's
        // Application.
        Field f = DBUtil.class.getDeclaredField("dbUtil");
        f.setAccessible(true);
        f.set(null, null);
        TimeZone.setDefault(zone);
    }

    /** Sets the default zone so that the local clock reads about hour:minute. */
    public static void at(int hour, int minute) throws InterruptedException {
        // Near the end of a minute, waits 5 s so the minute does not roll over between computing
        // the offset and the test reading the clock.
        if (System.currentTimeMillis() / 1000 % 60 > 55) Thread.sleep(5000);
        // Offset in minutes, kept within -720..719; the +2160 keeps the remainder positive. For a
        // 12:00 target with UTC at 15:30: 720 - 930 = -210, -210 + 2160 = 1950, 1950 % 1440 = 510,
        // 510 - 720 = -210.
        long off = ((hour * 60 + minute - System.currentTimeMillis() / 60000 % 1440) % 1440 + 2160) % 1440 - 720;
        // Builds a custom zone id such as "GMT-03:30" for an offset of -210.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", off < 0 ? "-" : "+", Math.abs(off) / 60, Math.abs(off) % 60)));
    }

    /** A row as AlarmSetActivity saves it, scheduled when enabled. */
    int seed(String h, String m, String repeat, boolean on, int snooze, int autoOff) {
        // Computes the time as the app does: the repeat string becomes days, then a bitmask;
        // "1000001" gives bits 0 and 6, which is 65.
        long time = Common.getAlarmTime(Integer.parseInt(h), Integer.parseInt(m), Common.getRepeat(Common.stringToBoolean(repeat)));
        ContentValues v = new ContentValues();
        // Key and value pairs, all stored as text; volume, vibrate, memo and sound are the same
        // for every seeded row.
        String[] kv = {"A_ENABLED", "" + on, "A_HOUR", h, "A_MINUTE", m, "A_REPEAT", repeat, "A_TIME", "" + time, "A_SNOOZE", "" + snooze,
                "A_AUTO_OFF", "" + autoOff, "A_RING_URI", SONG, "A_VOLUME", "5", "A_VIBRATE", "true", "A_MEMO", "Gym"};
        for (int i = 0; i < kv.length; i += 2) v.put(kv[i], kv[i + 1]);
        // The new row id is also the request code of the alarm's PendingIntent, which is how alarm
        // finds it.
        int id = (int) DBUtil.getInstance(app).getWritableDatabase().insert("ALARM", null, v);
        // Only enabled rows are scheduled. setAlarmAction also broadcasts the next-alarm refresh,
        // which idle then delivers.
        if (on) Common.setAlarmAction(app, id, time);
        idle();
        return id;
    }

    HashMap<String, String> row(int id) {
        // The delete checks expect null once the row is gone.
        return DBUtil.getInstance(app).queryForObject("SELECT * FROM ALARM WHERE A_ID = " + id, (HashMap<String, String>) null);
    }

    ScheduledAlarm alarm(int code) {
        ScheduledAlarm found = null;
        // Scans every scheduled alarm for the request code (the row id, or id + 10000 for a
        // snooze). A second match fails the test, and the result is null when there is none.
        for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (shadowOf(a.operation).getRequestCode() == code) { assertNull(found); found = a; }
        return found;
    }

    static void idle() { shadowOf(getMainLooper()).idle(); }

    /** Lets the alert screen's one-second timer post its clock update. */
    static void tick() throws Exception {
        // Real time must pass for the timer to fire; idle then runs the update it posted to the
        // main looper.
        Thread.sleep(1100);
        idle();
    }

    /** The weekday name days from today, in the given SimpleDateFormat pattern. */
    public static String weekday(String pattern, int days) { return new SimpleDateFormat(pattern, Locale.US).format(day(days, 0, 0).getTime()); }

    /** Clicks the nearest clickable holder of the text shown, as a finger on it would. */
    static boolean tap(View v, String text) {
        // Searches depth first, and the first matching text wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            while (!v.isClickable()) v = (View) v.getParent();
            // Climbing to the first clickable ancestor means a label inside a clickable row clicks
            // the row.
            return v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (tap(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * Fails with the text as message when nothing matched; idle runs work posted by the click.
     */
    static void tap(Activity a, String text) { assertTrue(text, tap(a.getWindow().getDecorView(), text)); idle(); }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /**
     * getChildAt needs the row to be laid out, so i must be a visible position.
     */
    static void pick(ListView list, int i) { list.performItemClick(list.getChildAt(i), i, i); }

    /** The controller of the screen that start opened last. */
    static ActivityController<?> shown;

    static <T extends Activity> T start(Class<T> c, Intent i) {
        // setup takes the screen through create, start, resume and visible, as a real launch
        // would.
        ActivityController<T> ac = Robolectric.buildActivity(c, i).setup();
        shown = ac;
        return ac.get();
    }

    <T extends Activity> T open(Activity from, String label, Class<T> c) {
        tap(from, label);
        // The tap must have started the activity for result; its intent is kept for back.
        asked = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(c.getName(), asked.intent.getComponent().getClassName());
        // The sub-screen is built from the intent the app itself made, so it sees the real extras,
        // such as the current repeat array.
        return start(c, asked.intent);
    }

    void back(Activity from, Activity sub) {
        tap(sub, "Back");
        assertTrue(sub.isFinishing());
        // Hands the sub-screen's result code and intent to the parent's onActivityResult, matched
        // by the intent it asked with.
        shadowOf(from).receiveResult(asked.intent, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
    }

    void setTime(Activity a, int h, int m) {
        tap(a, "Time");
        // Tapping "Time" opens a TimePickerDialog; updateTime followed by the positive button acts
        // like the user picking that time.
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(h, m);
        d.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
    }

    /** Local midnight plus days and the given time. */
    public static Calendar day(int days, int h, int m) {
        // Uses the shifted default zone; day(2, 10, 0) on a Monday gives Wednesday at 10:00:00.000
        // local time.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        c.set(Calendar.HOUR_OF_DAY, h);
        c.set(Calendar.MINUTE, m);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Repeat days on the given days from today, each found by week_array's label for its weekday. */
    public static boolean[] on(int... days) {
        List<String> week = Arrays.asList(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.week_array));
        boolean[] r = new boolean[7];
        // week_array must contain the English full day names, or indexOf returns -1 and the index
        // fails.
        for (int d : days) r[week.indexOf(weekday("EEEE", d))] = true;
        return r;
    }

    /**
     * With week_array starting on Monday, only(2) on a Monday gives "0010000".
     */
    static String only(int days) { return Common.booleanToString(on(days)); }

    @Test
    public void j3ListTogglesDeletesAndShowsEmpty() {
        // "1000001" marks Monday and Sunday, which the row shows as "Monday, Sunday".
        int id = seed("07", "30", "1000001", true, 0, 0);
        AlarmActivity a = start(AlarmActivity.class, null);
        ListView list = a.findViewById(R.id.alarm_list);
        View item = list.getChildAt(0);
        TextView time = item.findViewById(R.id.alarm_time);
        assertEquals("07:30 AM Monday, Sunday Gym", time.getText() + " " + ((TextView) item.findViewById(R.id.alarm_apm)).getText() + " "
                + ((TextView) item.findViewById(R.id.alarm_repeat)).getText() + " " + ((TextView) item.findViewById(R.id.alarm_message)).getText());
        // Tapping the icon turns the alarm off: the schedule is cancelled, A_ENABLED becomes
        // "false" and the time turns dark gray.
        item.findViewById(R.id.alarm_icon_layout).performClick();
        idle();
        assertNull(alarm(id));
        assertEquals("false", row(id).get("A_ENABLED"));
        assertEquals(Color.DKGRAY, time.getCurrentTextColor());
        list.getChildAt(0).findViewById(R.id.alarm_icon_layout).performClick();
        idle();
        // Turning it back on schedules from the bitmask 65, Monday plus Sunday.
        assertEquals(Common.getAlarmTime(7, 30, 65), alarm(id).triggerAtTime);
        assertEquals("true", row(id).get("A_ENABLED"));
        assertEquals(Color.WHITE, ((TextView) list.getChildAt(0).findViewById(R.id.alarm_time)).getCurrentTextColor());

        // Delete asks for confirmation; the positive button removes the row and its schedule and
        // empties the adapter.
        list.getChildAt(0).findViewById(R.id.alarm_delete_layout).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this alarm?", shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(row(id));
        assertNull(alarm(id));
        assertEquals(0, list.getAdapter().getCount());
        // A freshly built list screen shows the empty layout in place of the list.
        a = start(AlarmActivity.class, null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.alarm_list).getVisibility());
    }

    @Test
    public void j4NewAlarmIsSavedAndScheduledOnItsRepeatDay() {
        // Registers Media under the "media" authority, so the ringtone and music tabs list "Bell"
        // and "Song".
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        Robolectric.buildContentProvider(Media.class).create(info);
        AlarmActivity list = start(AlarmActivity.class, null);
        tap(list, "Add");
        Intent i = shadowOf(list).getNextStartedActivity();
        // Mode 0 opens the edit screen for a new alarm.
        assertEquals(0, i.getIntExtra("mode", -1));
        AlarmSetActivity set = start(AlarmSetActivity.class, i);
        // At local noon, 10:00 has already passed today.
        setTime(set, 10, 0);
        assertEquals("10:00", text(set, R.id.alarm_time));

        // Repeats only on the day two days ahead. The schedule checked at the end is that day at
        // 10:00: past today moves it to tomorrow, and the next repeat day adds one more day.
        String repeat = only(2);
        AlarmRepeatActivity r = open(set, "Repeat", AlarmRepeatActivity.class);
        pick((ListView) r.findViewById(R.id.listView), repeat.indexOf('1'));
        back(set, r);
        assertEquals(weekday("EEEE", 2), text(set, R.id.repeat_sub));

        AlarmRingMusicActivity ring = open(set, "Ring", AlarmRingMusicActivity.class);
        List<android.support.v4.app.Fragment> tabs = ring.getSupportFragmentManager().getFragments();
        ListView rings = tabs.get(0).getView().findViewById(R.id.listView), songs = tabs.get(1).getView().findViewById(R.id.listView);
        pick(rings, 0);
        assertTrue(rings.isItemChecked(0));
        // Picking a song clears the ringtone check through the activity's onSelectItem.
        pick(songs, 0);
        assertFalse(rings.isItemChecked(0));
        assertTrue(songs.isItemChecked(0));
        back(set, ring);
        assertEquals("Song", text(set, R.id.ring_sub));

        Activity s = open(set, "Snooze", AlarmSnoozeActivity.class);
        ListView l = s.findViewById(R.id.listView);
        // The snooze list starts on row 0. Row 2 is stored as A_SNOOZE 2 and auto-off row 3 as
        // A_AUTO_OFF 3.
        assertTrue(l.isItemChecked(0));
        pick(l, 2);
        assertTrue(l.isItemChecked(2));
        back(set, s);
        s = open(set, "Auto off", AlarmAutoOffActivity.class);
        pick(l = s.findViewById(R.id.listView), 3);
        assertTrue(l.isItemChecked(3));
        back(set, s);
        assertEquals("10 minutes 30 seconds", text(set, R.id.snooze_sub) + " " + text(set, R.id.auto_off_sub));
        ((EditText) set.findViewById(R.id.memo)).setText("Gym");
        tap(set, "Save");

        HashMap<String, String> saved = DBUtil.getInstance(app).queryForObject("SELECT * FROM ALARM", (HashMap<String, String>) null);
        assertEquals("true 10 00 " + repeat + " 2 3 " + SONG + " Gym", saved.get("A_ENABLED") + " " + saved.get("A_HOUR") + " " + saved.get("A_MINUTE")
                + " " + saved.get("A_REPEAT") + " " + saved.get("A_SNOOZE") + " " + saved.get("A_AUTO_OFF") + " " + saved.get("A_RING_URI") + " " + saved.get("A_MEMO"));
        // The saved row's A_ID is the request code of its schedule.
        assertEquals(day(2, 10, 0).getTimeInMillis(), alarm(Integer.parseInt(saved.get("A_ID"))).triggerAtTime);
        assertTrue(set.isFinishing());
    }

    @Test
    public void j5EditMovesTheScheduleAndDeleteCancelsIt() {
        // Two one-shot rows; the list sorts by hour, so row 0 is the 07:30 alarm.
        int id = seed("07", "30", "0000000", true, 2, 3), other = seed("08", "00", "0000000", true, 0, 0);
        AlarmActivity a = start(AlarmActivity.class, null);
        ListView list = a.findViewById(R.id.alarm_list);
        pick(list, 0);
        Intent i = shadowOf(a).getNextStartedActivity();
        AlarmSetActivity set = start(AlarmSetActivity.class, i);
        assertEquals("07:30 10 minutes 30 seconds Gym", text(set, R.id.alarm_time) + " " + text(set, R.id.snooze_sub) + " "
                + text(set, R.id.auto_off_sub) + " " + text(set, R.id.memo));
        setTime(set, 9, 15);
        tap(set, "Update");
        // 09:15 has passed at noon, so the update schedules it for tomorrow.
        assertEquals(day(1, 9, 15).getTimeInMillis(), alarm(id).triggerAtTime);
        assertEquals("09 15", row(id).get("A_HOUR") + " " + row(id).get("A_MINUTE"));

        // The same intent still carries the first row's a_id, so Delete removes that row and
        // cancels its schedule.
        set = start(AlarmSetActivity.class, i);
        tap(set, "Delete");
        assertNull(row(id));
        assertNull(alarm(id));
        assertTrue(set.isFinishing());

        // putExtra replaces a_id. Tapping "Alarm on" switches the alarm off, so Update cancels the
        // schedule and stores "false".
        set = start(AlarmSetActivity.class, i.putExtra("a_id", other));
        tap(set, "Alarm on");
        tap(set, "Update");
        assertNull(alarm(other));
        assertEquals("false", row(other).get("A_ENABLED"));
    }

    /** Fires the scheduled alarm and opens the screen that AlarmReceiver starts. */
    AlarmAlertActivity fire(int id) {
        // Firing sends the alarm's broadcast; AlarmReceiver then starts the alert screen with the
        // row's a_id.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm(id));
        idle();
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(id, i.getIntExtra("a_id", 0));
        return start(AlarmAlertActivity.class, i);
    }

    static MediaPlayer player(Activity a) throws Exception {
        // The screen's player is read from its private field mp.
        Field f = AlarmAlertActivity.class.getDeclaredField("mp");
        f.setAccessible(true);
        return (MediaPlayer) f.get(a);
    }

    boolean vibrating() { return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating(); }

    @Test
    public void j6RepeatingAlarmRingsShowsClockAndSnoozes() throws Exception {
        // Gives the song 60 s of media so the shadow player can prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(SONG)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        int id = seed("07", "30", "1111111", true, 2, 0);
        AlarmAlertActivity a = fire(id);
        // A daily alarm reschedules itself for tomorrow at 07:30 and stays enabled.
        assertEquals(day(1, 7, 30).getTimeInMillis(), alarm(id).triggerAtTime);
        assertEquals("true", row(id).get("A_ENABLED"));
        MediaPlayer mp = player(a);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mp).getState());
        assertEquals(Uri.parse(SONG), shadowOf(mp).getSourceUri());
        assertTrue(vibrating());
        tick();
        // At about noon in 12-hour mode the hour cells read "12", with PM and the upper-case short
        // weekday.
        assertEquals("12PM" + weekday("EEE", 0).toUpperCase(),
                text(a, R.id.hour1) + text(a, R.id.hour2) + text(a, R.id.mApm) + text(a, R.id.mWeek));
        View snooze = a.findViewById(R.id.snooze_layout);
        // The snooze area acts on a touch down and up, not on a click.
        snooze.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        snooze.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        // A_SNOOZE 2 gives a snooze about 10 minutes out under request code id + 10000, checked
        // within 5 s; the alert screen then finishes and stops sound and vibration.
        assertEquals(System.currentTimeMillis() + 600000, alarm(id + 10000).triggerAtTime, 5000);
        assertEquals("Alarm set for 0 hours and 10 minutes from now.", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
        assertFalse(vibrating());
        // once the screen is gone, a call no longer reaches its listener, which would buzz once
        shown.pause().stop().destroy();
        // The ringing call reaches no alert listener now; the last vibration pattern is still the
        // alarm's own.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertArrayEquals(Common.vib_pattern, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
    }

    @Test
    public void j6OneShotIsDisabledStopsOnCallAndAutoOffEndsIt() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(SONG)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // A one-shot alarm with auto-off 1: firing cancels its schedule and stores A_ENABLED
        // "false".
        int id = seed("07", "30", "0000000", true, 0, 1);
        AlarmAlertActivity a = fire(id);
        assertNull(alarm(id));
        assertEquals("false", row(id).get("A_ENABLED"));
        MediaPlayer mp = player(a);
        // A ringing call stops the player and the vibration but leaves the screen open.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
        assertFalse(vibrating());
        assertFalse(a.isFinishing());
        // Moves the looper clock on 6 s, then tick, after which auto-off has finished the screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        tick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void j6UnplayableSongRingsDefaultAndVolumeKeySnoozesOrTurnsOff() throws Exception {
        // No media is registered for the song, so it cannot play; only default_ring gets media
        // info.
        int id = seed("07", "30", "1111111", true, 2, 0);
        SharedDB.setValue(app, "volume_key_value", 2);
        SharedDB.setValue(app, "clock_kind", 0);
        String ring = "android.resource://com.callanix.app/" + R.raw.default_ring;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(ring)), new ShadowMediaPlayer.MediaInfo(5000, 0));
        AlarmAlertActivity a = fire(id);
        // the stored song is not playable here: the app's own ring sounds instead
        assertEquals(Uri.parse(ring), shadowOf(player(a)).getSourceUri());
        assertTrue(player(a).isPlaying());
        tick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.analog_clock).getVisibility());
        assertEquals(weekday("EEE", 0).toUpperCase(), text(a, R.id.analog_clock_week));
        // Key down is consumed without any action; the action comes on key up.
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertFalse(a.isFinishing());
        // With volume_key_value 2 the key turns the alarm off without a snooze.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        idle();
        assertTrue(a.isFinishing());
        assertNull(alarm(id + 10000));
        SharedDB.setValue(app, "volume_key_value", 1);
        // The repeating alarm rescheduled itself, so it can be fired again; with value 1 the key
        // snoozes.
        a = fire(id);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        idle();
        assertTrue(a.isFinishing());
        assertNotNull(alarm(id + 10000));
    }

    /** Runs Common.setNoticeAlarm and returns the widget text, checking the broadcast carries it too. */
    String notice() {
        Common.setNoticeAlarm(app);
        idle();
        // The last broadcast must be RETURN_ALARM_ACTION, carrying the same text as the stored
        // "wedget_next_alarm".
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        String text = SharedDB.getString(app, "wedget_next_alarm", null);
        assertEquals(text, sent.get(sent.size() - 1).getStringExtra("next_alarm"));
        assertEquals("com.callanix.app.RETURN_ALARM_ACTION", sent.get(sent.size() - 1).getAction());
        return text;
    }

    /**
     * The next-alarm notification is looked up by id 1004.
     */
    Notification shown() { return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1004); }

    @Test
    public void j7NextAlarmNoticeTexts() {
        // Alarms at 19:05 three days ahead and a one-shot at 00:30; at noon the 00:30 alarm is
        // next, tomorrow.
        int later = seed("19", "05", only(3), true, 0, 0);
        seed("00", "30", "0000000", true, 0, 0);
        assertEquals("12:30 AM, Tomorrow", notice());
        assertEquals("1001", shown().getChannelId());
        assertEquals("12:30 AM, Tomorrow", shown().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A one-shot 13:00 alarm is still ahead today, so it becomes next.
        seed("13", "00", "0000000", true, 0, 0);
        assertEquals("01:00 PM, Today", notice());
        SharedDB.setValue(app, "is_use_24hour", true);
        // With 24-hour time on and only the 19:05 alarm left, the text drops AM/PM and names its
        // weekday.
        DBUtil.getInstance(app).execSQL("UPDATE ALARM SET A_ENABLED = 'false' WHERE A_ID <> " + later);
        String w = "19:05, " + weekday("EEEE", 3);
        assertEquals(w, notice());
        // With "is_noti_alarm" off, the text is still refreshed but the notification is removed.
        SharedDB.setValue(app, "is_noti_alarm", false);
        assertEquals(w, notice());
        assertNull(shown());
        SharedDB.setValue(app, "is_noti_alarm", true);
        notice();
        assertNotNull(shown());
        // With every alarm disabled, the text is empty and no notification is shown.
        DBUtil.getInstance(app).execSQL("UPDATE ALARM SET A_ENABLED = 'false'");
        assertEquals("", notice());
        assertNull(shown());
    }

    @Test
    public void j8BootReschedulesEnabledAlarmsAndStartsHourlyService() {
        // "0101010" marks days 1, 3 and 5, which is 2 + 8 + 32 = 42. The row "off" is disabled and
        // never scheduled.
        int a = seed("07", "30", "0000000", true, 0, 0), b = seed("22", "00", "0101010", true, 0, 0), off = seed("08", "00", "0000000", false, 0, 0);
        Common.cancelAlarm(app, a);
        Common.cancelAlarm(app, b);
        // Cancelling the schedules and corrupting A_TIME shows that boot computes fresh times
        // instead of reusing the stored ones.
        DBUtil.getInstance(app).execSQL("UPDATE ALARM SET A_TIME = '1'");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(Common.getAlarmTime(7, 30, 0), alarm(a).triggerAtTime);
        assertEquals(Common.getAlarmTime(22, 0, 42), alarm(b).triggerAtTime);
        // Boot writes the new trigger time back to A_TIME.
        assertEquals("" + alarm(b).triggerAtTime, row(b).get("A_TIME"));
        assertNull(alarm(off));
        // Boot also starts the hourly chime service.
        assertEquals(AlarmServiceOreo.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
