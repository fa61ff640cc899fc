/*
 * Robolectric tests that drive the clock app's screens, services, receivers and widgets and check
 * what they show, start, play and store. setUp clears the static DBUtil instance, hooks every new
 * ShadowMediaPlayer into the players list and registers the raw hour clips so players accept them.
 * Tests that depend on the time call at() to shift the default time zone until the local clock
 * reads a chosen hour and minute, then tearDown restores the zone and locale. Real java.util.Timer
 * threads are waited on with sleeps, and main-looper work is run with idle().
 */
package com.callanix;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.*;
import android.widget.*;

import com.android.internal.appwidget.IAppWidgetService;
import com.callanix.app.*;
import com.callanix.common.Common;
import com.callanix.service.AlarmService;
import com.callanix.service.AlarmServiceOreo;
import com.callanix.util.DBUtil;
import com.callanix.util.SharedDB;
import com.callanix.widget.AnalogClockWidget;
import com.callanix.widget.DigitalClockWidget;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Start, desk clock, hourly chime, its settings and popup, charger, widgets, brightness guide. */
@RunWith(RobolectricTestRunner.class)
public class ClockJobsTest {
    private Application app;
    /**
     * Time zone and locale are JVM-wide defaults that at() and the language checks change, so they
     * are captured here for tearDown to restore.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();
    /**
     * Players are appended in creation order, so a test takes the last one as the player created
     * by the service it just built.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Closes and clears the static dbUtil instance, if one exists, so a database held from an
        // earlier test is not reused by this one.
        Field db = DBUtil.class.getDeclaredField("dbUtil");
        db.setAccessible(true);
        if (db.get(null) != null) ((DBUtil) db.get(null)).close();
        db.set(null, null);
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
        // Twelve clips per language are registered, each with a 1000 ms duration and no
        // preparation delay; the chime tests show that hour h plays clip h mod 12, so 15:00 plays
        // en3 and 0:00 plays en0.
        for (String l : new String[]{"en", "ko", "zh"}) {
            for (int i = 0; i < 12; i++) {
                ShadowMediaPlayer.addMediaInfo(clip(l + i), new ShadowMediaPlayer.MediaInfo(1000, 0));
            }
        }
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    /** Puts the local clock (Calendar.getInstance) at h:m, at least 5 s before the minute ends. */
    private static void at(int h, int m) throws InterruptedException {
        while (System.currentTimeMillis() / 1000 % 60 > 54) Thread.sleep(200);
        // Offset in minutes from the current UTC minute of the day to the wanted one, taken mod
        // 1440: at 10:00 UTC (600) a wanted 15:07 (907) gives 307, which becomes GMT+05:07.
        long off = Math.floorMod(h * 60 + m - System.currentTimeMillis() / 60000 % 1440, 1440L);
        // This keeps the offset between -719 and +720 minutes. At 12:00 UTC, a wanted 0:07 gives 7
        // - 720 = -713, floorMod gives 727, and this step gives -713, which becomes GMT-11:53.
        if (off > 720) off -= 1440;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", off < 0 ? "-" : "+", Math.abs(off) / 60, Math.abs(off) % 60)));
    }

    private DataSource clip(String name) {
        // Builds an android.resource URI from the numeric resource id. setUp and the data-source
        // assertions both build clips this way, so equal names give equal data sources.
        return DataSource.toDataSource(app, Uri.parse("android.resource://com.callanix.app/" + app.getResources().getIdentifier(name, "raw", app.getPackageName())));
    }

    private static void idle() {
        // Broadcast receivers and posted UI work run only when the paused main looper is idled, so
        // this follows every send or click whose effect is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets a 1 s java.util.Timer tick and runs what it posted to the UI thread. */
    private static void tick() throws InterruptedException {
        Thread.sleep(1200);
        idle();
    }

    private String next() {
        // Each call takes one intent off the queue of started activities, and it returns null once
        // the queue is empty.
        Intent i = shadowOf(app).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    private static String text(View root, int... ids) {
        StringBuilder sb = new StringBuilder();
        // Joins the text of each view in the order of the ids, and it throws if an id is not a
        // TextView.
        for (int id : ids) sb.append(((TextView) root.findViewById(id)).getText());
        return sb.toString();
    }

    /**
     * A depth-first search returns the first TextView in pre-order whose text matches exactly, or
     * null when none matches.
     */
    private static View byText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = byText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static void click(Activity a, int text) {
        // Throws if no view carries the string, which makes the test fail when a button is
        // missing.
        byText(a.getWindow().getDecorView(), a.getString(text)).performClick();
    }

    private static String digits(Activity a) {
        // Hour digits, colon and minute digits, for example "12:07".
        return text(a.getWindow().getDecorView(), R.id.hour1, R.id.hour2, R.id.time_colon1, R.id.minute1, R.id.minute2);
    }

    @Test
    public void launcherOpensDeskClockShowingTimeNextAlarmAndSettings() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first activity that resolves for the launcher intent must be IntroActivity.
        assertEquals(IntroActivity.class.getName(), app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
        // IntroActivity finishes itself after starting MainActivity, whose intent is then reused
        // to build the desk clock.
        assertTrue(intro.isFinishing());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // At 0:07 the default 12-hour display must read 12:07 with AM.
        at(0, 7);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, main).setup();
        MainActivity a = c.get();
        // Nothing marks the guide as read, so the first desk clock start opens it.
        assertEquals(BrightnessGuideActivity.class.getName(), next());
        assertEquals(AlarmServiceOreo.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        boolean notice = false;
        // The request for the next alarm must appear among all broadcasts sent so far.
        for (Intent b : shadowOf(app).getBroadcastIntents()) notice |= "com.callanix.app.NEXT_ALARM_ACTION".equals(b.getAction());
        assertTrue(notice);
        // With default settings, the desk clock shows over the lock screen and keeps the screen
        // on, and both bits are checked together.
        int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(flags, a.getWindow().getAttributes().flags & flags);
        // The digits are filled by the timer, so one tick must run before they are read.
        tick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.digital_clock).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.analog_clock).getVisibility());
        assertEquals("12:07", digits(a));
        assertEquals("AM", text(a.getWindow().getDecorView(), R.id.mApm));
        assertEquals(View.VISIBLE, a.findViewById(R.id.mApm).getVisibility());

        // A RETURN_ALARM_ACTION broadcast updates the next-alarm label while the activity is open.
        app.sendBroadcast(new Intent("com.callanix.app.RETURN_ALARM_ACTION").putExtra("next_alarm", "07:30 AM, Tomorrow"));
        idle();
        assertEquals("07:30 AM, Tomorrow", text(a.getWindow().getDecorView(), R.id.next_alarm));
        // After pause and resume, the label shows the stored wedget_next_alarm value.
        SharedDB.setValue(app, "wedget_next_alarm", "08:00 AM, Today");
        c.pause().resume();
        assertEquals("08:00 AM, Today", text(a.getWindow().getDecorView(), R.id.next_alarm));
        a.findViewById(R.id.settings).performClick();
        assertEquals(SettingsActivity.class.getName(), next());
        c.pause().stop().destroy();
    }

    @Test
    public void deskClockFollowsStoredThemeHourModeAndScreenSetting() throws Exception {
        // Clock kind 3 must give the digital clock with orange digits (0xffff9900, opaque),
        // 24-hour time without AM/PM, and no keep-screen-on flag.
        SharedDB.setValue(app, "clock_kind", 3);
        SharedDB.setValue(app, "is_use_24hour", true);
        SharedDB.setValue(app, "is_clock_screen_on", false);
        SharedDB.setValue(app, "is_read_brightness_guide", true);
        at(15, 7);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        tick();
        // The guide is marked read, so no activity starts.
        assertNull(next());
        assertEquals("15:07", digits(a));
        assertEquals(View.GONE, a.findViewById(R.id.mApm).getVisibility());
        assertEquals(0xffff9900, ((TextView) a.findViewById(R.id.minute2)).getCurrentTextColor());
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        c.pause().stop().destroy();

        // Clock kind 0 must switch to the analog image, drawn at AlarmAlertActivity.bitmapSize
        // pixels wide.
        SharedDB.setValue(app, "clock_kind", 0);
        c = Robolectric.buildActivity(MainActivity.class).setup();
        tick();
        ImageView analog = c.get().findViewById(R.id.analog_clock);
        assertEquals(View.VISIBLE, analog.getVisibility());
        assertEquals(View.GONE, c.get().findViewById(R.id.digital_clock).getVisibility());
        assertEquals(AlarmAlertActivity.bitmapSize, ((BitmapDrawable) analog.getDrawable()).getBitmap().getWidth());
        c.pause().stop().destroy();
    }

    @Test
    public void brightnessGuideClosedOrBackedIsNotShownAgain() {
        ActivityController<MainActivity> m = Robolectric.buildActivity(MainActivity.class).setup();
        // The guide intent that MainActivity started is taken from the queue and used to build the
        // guide.
        Intent guide = shadowOf(app).getNextStartedActivity();
        BrightnessGuideActivity g = Robolectric.buildActivity(BrightnessGuideActivity.class, guide).setup().get();
        click(g, R.string.close);
        assertTrue(g.isFinishing());
        m.pause().stop().destroy();
        m = Robolectric.buildActivity(MainActivity.class).setup();
        // After the guide is closed with its button, a new desk clock does not open it again.
        assertNull(next());
        m.pause().stop().destroy();

        // The flag is cleared so that the back key alone is shown to set it.
        SharedDB.setValue(app, "is_read_brightness_guide", false);
        g = Robolectric.buildActivity(BrightnessGuideActivity.class).setup().get();
        g.onBackPressed();
        assertTrue(g.isFinishing());
        assertTrue(SharedDB.getBoolean(app, "is_read_brightness_guide", false));
    }

    @Test
    public void chargerOpensDeskClockOnlyWhenEnabled() {
        // is_connect_plug is not stored yet, so plugging in opens nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        assertNull(next());
        SharedDB.setValue(app, "is_connect_plug", true);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * Uses the hourly popup as the sign that a tick was handled as a chime, so a true result needs
     * o_clock_popup on. Each call consumes one started activity.
     */
    private boolean chimes(int h, int m) throws InterruptedException {
        at(h, m);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        return OClockAlertActivity.class.getName().equals(next());
    }

    @Test
    public void timeTickOnTheHourChimesVibratesPopsUpAndUpdatesWidgets() throws Exception {
        SharedDB.setValue(app, "o_clock_popup", true);
        SharedDB.setValue(app, "is_read_brightness_guide", true);
        // Opening and closing the desk clock gives the service intent it starts, which is reused
        // below.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        Intent started = shadowOf(app).getNextStartedService();
        // started twice (MainActivity starts it on every open): still one chime a tick
        ServiceController<AlarmServiceOreo> s = Robolectric.buildService(AlarmServiceOreo.class, started).create().startCommand(0, 1).startCommand(0, 2);
        // The service must be in the foreground with notification id 7777.
        assertEquals(7777, shadowOf(s.get()).getLastForegroundNotificationId());
        ShadowMediaPlayer player = players.get(players.size() - 1);
        // Earlier broadcasts are cleared so that only widget updates sent by the chime are counted
        // below.
        shadowOf(app).clearBroadcastIntents();

        assertTrue(chimes(15, 0));
        // A second popup would mean that the one tick was handled twice.
        assertNull(next());
        assertEquals(clip("en3"), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        Vibrator vib = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // The vibration must use Common.vib_pattern_short.
        assertArrayEquals(Common.vib_pattern_short, shadowOf(vib).getPattern());
        List<String> updated = new ArrayList<>();
        // Widget updates are explicit broadcasts, so each one names its provider class.
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            if ("com.callanix.app.WIDGET_UPDATE_ACTION".equals(b.getAction())) updated.add(b.getComponent().getClassName());
        }
        assertTrue(updated.contains(AnalogClockWidget.class.getName()));
        assertTrue(updated.contains(DigitalClockWidget.class.getName()));
        // The Oreo service is destroyed before the older one is built, so the next chime is from
        // the older service.
        s.destroy();

        // The service used before O registers in onCreate and chimes alike.
        ServiceController<AlarmService> old = Robolectric.buildService(AlarmService.class).create();
        player = players.get(players.size() - 1);
        assertTrue(chimes(16, 0));
        assertEquals(clip("en4"), player.getDataSource());
        old.destroy();
    }

    @Test
    public void chimeRulesDefaultHoursStoredHoursSwitchesAndLanguage() throws Exception {
        SharedDB.setValue(app, "o_clock_popup", true);
        Robolectric.buildService(AlarmServiceOreo.class).create().startCommand(0, 1);
        ShadowMediaPlayer player = players.get(players.size() - 1);
        // With no stored hours, only 6:00 to 17:00 chime: 5:00, 18:00 and 0:00 stay silent, and so
        // does 6:01 because it is not on the hour.
        assertFalse(chimes(5, 0));
        assertTrue(chimes(6, 0));
        assertTrue(chimes(17, 0));
        assertFalse(chimes(18, 0));
        assertFalse(chimes(0, 0));
        assertFalse(chimes(6, 1));
        // Stored oclock_N values override the default hours in either direction.
        SharedDB.setValue(app, "oclock_6", false);
        assertFalse(chimes(6, 0));
        SharedDB.setValue(app, "oclock_0", true);
        assertTrue(chimes(0, 0));
        assertEquals(clip("en0"), player.getDataSource());

        // A Korean locale plays the ko clips, and a French locale falls back to en.
        Locale.setDefault(Locale.KOREA);
        assertTrue(chimes(13, 0));
        assertEquals(clip("ko1"), player.getDataSource());
        Locale.setDefault(Locale.FRANCE);
        assertTrue(chimes(14, 0));
        assertEquals(clip("en2"), player.getDataSource());

        // With the popup off no activity starts, but the 15:00 clip is still loaded.
        SharedDB.setValue(app, "o_clock_popup", false);
        assertFalse(chimes(15, 0));
        assertEquals(clip("en3"), player.getDataSource());
        SharedDB.setValue(app, "o_clock_popup", true);
        // With sound off the popup still appears, but the player keeps the 15:00 clip instead of
        // loading en4.
        SharedDB.setValue(app, "o_clock_sound", false);
        assertTrue(chimes(16, 0));
        assertEquals(clip("en3"), player.getDataSource());
        // With both sound and vibration off, even an enabled popup does not appear.
        SharedDB.setValue(app, "o_clock_vib", false);
        assertFalse(chimes(16, 0));
        SharedDB.setValue(app, "o_clock_sound", true);
        // o_clock_enable false stops the chime even with sound back on.
        SharedDB.setValue(app, "o_clock_enable", false);
        assertFalse(chimes(16, 0));
    }

    private static int background(Activity a, int hour) {
        // Finds the hour button by its resource name (oclock_5 for hour 5) and returns the
        // drawable resource id its background was created from.
        Button b = a.findViewById(a.getResources().getIdentifier("oclock_" + hour, "id", a.getPackageName()));
        return shadowOf(b.getBackground()).getCreatedFromResId();
    }

    @Test
    public void oclockSettingsStoreRowsAndToggleHourButtons() {
        OClockSettingsActivity a = Robolectric.buildActivity(OClockSettingsActivity.class).setup().get();
        int[] ids = {R.id.o_clock_check, R.id.sound_check, R.id.vibrate_check, R.id.popup_check};
        String[] keys = {"o_clock_enable", "o_clock_sound", "o_clock_vib", "o_clock_popup"};
        for (int i = 0; i < 4; i++) {
            CheckBox box = a.findViewById(ids[i]);
            // The enable, sound and vibrate boxes start checked and the popup box starts
            // unchecked. Clicking the row, the box's parent, flips the box.
            assertEquals(i < 3, box.isChecked());
            ((View) box.getParent()).performClick();
            assertEquals(i == 3, box.isChecked());
            // The default passed to getBoolean is the opposite of the expected value, so the
            // assertion passes only if the click stored the value.
            assertEquals(i == 3, SharedDB.getBoolean(app, keys[i], i < 3));
        }
        int on = R.drawable.btn_default_pressed_holo_dark, off = R.drawable.btn_default_normal_holo_dark;
        // The default hours show here as well: 6 and 17 are pressed, and 5 and 18 are normal.
        assertEquals(off, background(a, 5));
        assertEquals(on, background(a, 6));
        assertEquals(on, background(a, 17));
        assertEquals(off, background(a, 18));
        a.findViewById(R.id.oclock_5).performClick();
        a.findViewById(R.id.oclock_17).performClick();
        assertEquals(on, background(a, 5));
        assertEquals(off, background(a, 17));
        // As above, the defaults are chosen opposite to the expected values, so both clicks must
        // have been saved.
        assertTrue(SharedDB.getBoolean(app, "oclock_5", false));
        assertFalse(SharedDB.getBoolean(app, "oclock_17", true));

        // A new settings screen reads back the stored buttons and boxes.
        a = Robolectric.buildActivity(OClockSettingsActivity.class).setup().get();
        assertEquals(on, background(a, 5));
        assertEquals(off, background(a, 17));
        assertTrue(((CheckBox) a.findViewById(R.id.popup_check)).isChecked());
        assertFalse(((CheckBox) a.findViewById(R.id.o_clock_check)).isChecked());
    }

    @Test
    public void hourlyPopupShowsDateAndTimeAndClosesByItselfOnOkOrToSettings() throws Exception {
        at(13, 5);
        OClockAlertActivity a = Robolectric.buildActivity(OClockAlertActivity.class).setup().get();
        tick();
        Calendar now = Calendar.getInstance();
        String time = text(a.getWindow().getDecorView(), R.id.m_time);
        // At 13:05 the 12-hour popup shows hours, minutes and seconds with PM. Seconds are matched
        // loosely because the sleeps move them.
        assertTrue(time, time.matches("01:05:\\d\\d PM"));
        String date = text(a.getWindow().getDecorView(), R.id.m_date);
        // The date ends with the English weekday and contains the day of the month.
        assertTrue(date, date.endsWith(" " + new SimpleDateFormat("EEEE", Locale.ENGLISH).format(now.getTime())));
        assertTrue(date, date.contains(String.valueOf(now.get(Calendar.DAY_OF_MONTH))));
        assertFalse(a.isFinishing());
        // About 30 one-second ticks: put the count near its end rather than wait half a minute.
        Field stop = OClockAlertActivity.class.getDeclaredField("tickCount");
        stop.setAccessible(true);
        // Moves the private tick counter to 30. After two more seconds of ticks and an idle, the
        // popup must have finished by itself.
        stop.setInt(a, 30);
        Thread.sleep(2000);
        idle();
        assertTrue(a.isFinishing());

        SharedDB.setValue(app, "is_use_24hour", true);
        at(13, 5);
        a = Robolectric.buildActivity(OClockAlertActivity.class).setup().get();
        tick();
        time = text(a.getWindow().getDecorView(), R.id.m_time);
        // In 24-hour mode the same moment reads 13:05 with seconds and no AM/PM.
        assertTrue(time, time.matches("13:05:\\d\\d"));
        click(a, R.string.ok);
        assertTrue(a.isFinishing());

        a = Robolectric.buildActivity(OClockAlertActivity.class).setup().get();
        // The settings button opens the hourly settings and closes the popup.
        click(a, R.string.settings);
        assertEquals(OClockSettingsActivity.class.getName(), next());
        assertTrue(a.isFinishing());
    }

    /** Stands in for the system's widget service (Robolectric has none) and keeps what each provider sends. */
    private final Map<String, RemoteViews> sent = new HashMap<>();

    private View widget(Class<?> provider) {
        // Inflates the last RemoteViews sent for the provider into a real view tree. It fails if
        // that provider never sent an update.
        return sent.get(provider.getName()).apply(app, new FrameLayout(app));
    }

    private void widgetHost() {
        // Swaps the widget manager's service for a dynamic proxy that records each
        // updateAppWidgetProvider call under the provider's class name. A later call replaces an
        // earlier one, and every other method returns null.
        ReflectionHelpers.setField(AppWidgetManager.getInstance(app), "mService", Proxy.newProxyInstance(
                IAppWidgetService.class.getClassLoader(), new Class<?>[]{IAppWidgetService.class}, (p, m, args) -> {
                    if (m.getName().equals("updateAppWidgetProvider")) sent.put(((ComponentName) args[0]).getClassName(), (RemoteViews) args[1]);
                    return null;
                }));
    }

    @Test
    public void analogWidgetDrawsClockOnUpdateAndOpensApp() {
        widgetHost();
        // The update is delivered by broadcast, so the looper is idled before the sent views are
        // read.
        Common.setWidgetUpdate(app);
        idle();
        ImageView image = widget(AnalogClockWidget.class).findViewById(R.id.imageView1);
        // The analog widget's clock bitmap is 450 pixels wide, and clicking it opens
        // IntroActivity.
        assertEquals(450, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        image.performClick();
        assertEquals(IntroActivity.class.getName(), next());
    }

    @Test
    public void digitalWidgetShowsTimeDateWeekdayAndNextAlarm() throws Exception {
        widgetHost();
        at(0, 7);
        Common.setWidgetUpdate(app);
        idle();
        Calendar now = Calendar.getInstance();
        View v = widget(DigitalClockWidget.class);
        // At 0:07 in 12-hour mode the digits read 1207 with AM. The date is month then day, and
        // the month has 1 added because Calendar.MONTH starts at zero.
        assertEquals("1207AM", text(v, R.id.hour1, R.id.hour2, R.id.minute1, R.id.minute2, R.id.mApm));
        assertEquals((now.get(Calendar.MONTH) + 1) + ". " + now.get(Calendar.DAY_OF_MONTH), text(v, R.id.mDate));
        assertEquals(new SimpleDateFormat("EEEE", Locale.ENGLISH).format(now.getTime()), text(v, R.id.mWeek));
        // With no stored next alarm, both the alarm text and its icon are hidden.
        assertEquals(View.GONE, v.findViewById(R.id.mAlarm).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.mAlarmIcon).getVisibility());

        // In 24-hour mode the hour reads 00 and AM/PM is hidden. A stored next alarm shows with
        // its icon.
        SharedDB.setValue(app, "is_use_24hour", true);
        SharedDB.setValue(app, "wedget_next_alarm", "07:30, Tomorrow");
        Common.setWidgetUpdate(app);
        idle();
        v = widget(DigitalClockWidget.class);
        assertEquals("0007", text(v, R.id.hour1, R.id.hour2, R.id.minute1, R.id.minute2));
        assertEquals(View.GONE, v.findViewById(R.id.mApm).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.mAlarmIcon).getVisibility());
        assertEquals("07:30, Tomorrow", text(v, R.id.mAlarm));
        // A click on the whole widget also opens IntroActivity.
        v.performClick();
        assertEquals(IntroActivity.class.getName(), next());
    }
}
