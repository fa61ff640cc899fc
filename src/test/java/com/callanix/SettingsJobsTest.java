/*
 * Drives the settings, sleep timer, music list and advanced screens under Robolectric, checking
 * what each tap stores in SharedDB or the MUSIC table and what the screen then shows. A test
 * either builds an activity directly or follows the intent that a tap records, through open, and
 * most steps then call idle so that posted work runs. setUp drops the static DBUtil handle before
 * each test, so every test gets a new database handle. Any test that starts playback first
 * registers ShadowMediaPlayer info for the RING or AUDIO Uri it expects, because the shadow player
 * only plays data sources that have registered info.
 */
package com.callanix;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.callanix.app.*;
import com.callanix.bean.MusicDB;
import com.callanix.common.Common;
import com.callanix.util.DBUtil;
import com.callanix.util.SharedDB;
import com.callanix.view.CustomViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * ListView.getChildAt only returns rows that were laid out, so the tall screen set here is what
 * lets tests index every theme row and list row they tap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class SettingsJobsTest {
    /**
     * Data source the sleep timer plays in default-ring mode; tests register media info under it
     * and compare the player's data source with it.
     */
    static final String RING = "android.resource://com.callanix.app/2131689496";
    /**
     * Prefix of track Uris; a track id is appended, so row 11 of Media becomes AUDIO + 11 and
     * addMusic's track 2 becomes AUDIO + 2.
     */
    static final String AUDIO = "content://media/external/audio/media/";

    /** Device audio for MediaStore: three tracks. */
    public static class Media extends ContentProvider {
        /**
         * Returning true lets Robolectric.buildContentProvider finish create, so queries to the
         * "media" authority reach this provider.
         */
        public boolean onCreate() { return true; }
        /**
         * Ignores the Uri, projection, selection and order, and answers any query with the same
         * three rows, so MusicCursorActivity always lists exactly three tracks.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "title", "artist", "duration"});
            // The ids 11 to 13 become the Uri suffixes that the pick tests register media info for
            // and expect in the saved rows.
            c.addRow(new Object[]{11, "T1", "A1", 1000});
            c.addRow(new Object[]{12, "T2", "A2", 2000});
            c.addRow(new Object[]{13, "T3", "A3", 3000});
            return c;
        }
        /**
         * The write methods do nothing and report no change; the tests only read device audio
         * through query.
         */
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        Field f = DBUtil.class.getDeclaredField("dbUtil");
        f.setAccessible(true);
        if (f.get(null) != null) ((DBUtil) f.get(null)).close();
        f.set(null, null);
    }

    /**
     * Runs every task already posted to the paused main looper, such as view updates posted after
     * a click or a result.
     */
    static void idle() { shadowOf(getMainLooper()).idle(); }

    /**
     * getNextStartedActivity removes and returns the oldest intent that from started. The class
     * check makes a wrong screen fail here, and building with that same intent gives the new
     * activity the extras it was started with.
     */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> c) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup();
    }

    /**
     * findViewsWithText matches any view whose text contains text, ignoring case, and only the
     * first match is used. The loop climbs to the nearest clickable ancestor, because a label
     * usually sits inside a clickable row.
     */
    static void click(Activity a, String text) {
        ArrayList<View> out = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
        View v = out.get(0);
        while (!v.isClickable()) v = (View) v.getParent();
        assertTrue(v.performClick());
    }

    /**
     * Reads a private field declared on the object's own class, not on a superclass; the cast to T
     * is unchecked, so a wrong type only fails where the value is used.
     */
    static <T> T get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    static SettingsActivity settings() {
        // setup runs create, start, post-create, resume and visible, so the returned screen is
        // showing and clickable.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Inserts n rows with artist Ai, title Ti and Uri AUDIO + i, for i from 1. With n = 2 this
     * gives A1/T1/AUDIO1 and A2/T2/AUDIO2. M_ID is left for the database to assign.
     */
    static void addMusic(Activity a, int n) {
        for (int i = 1; i <= n; i++)
            DBUtil.getInstance(a).execSQL("INSERT INTO MUSIC (M_ARTIST,M_TITLE,M_URI,M_DURATION) VALUES ('A" + i + "','T" + i + "','" + AUDIO + i + "','1000')");
    }

    // J2: MainActivity's settings control opens settings; tapping the theme tab shows the theme
    // list; picking a row stores clock_kind and highlights only that row; the clock follows it.
    @Test
    public void settingsThemeTab() {
        // Built without setup, so the SharedDB value below is stored before onCreate reads it.
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class);
        SharedDB.setValue(mc.get(), "is_read_brightness_guide", true);
        MainActivity main = mc.setup().get();
        // The tap records an intent that open then checks and builds.
        main.findViewById(R.id.settings).performClick();
        SettingsActivity s = open(main, SettingsActivity.class).get();
        TabLayout tabs = s.findViewById(R.id.tab_layout);
        CustomViewPager pager = s.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        // The tab click reaches the pager through posted work, so the pager only changes page
        // after idle.
        idle();
        assertEquals(1, pager.getCurrentItem());
        ListView list = s.findViewById(R.id.listView);
        // The theme tab lists eight rows.
        assertEquals(8, list.getCount());
        // Picking 3 and then 0 checks both that the value is stored and that the earlier highlight
        // is cleared. Picking 0 also proves that 0 is really written, since the read default is
        // -1.
        for (int pick : new int[]{3, 0}) {
            list.performItemClick(list.getChildAt(pick), pick, pick);
            idle();
            assertEquals(pick, SharedDB.getInt(s, "clock_kind", -1));
            for (int i = 0; i < 8; i++) {
                // Each row's layout background is a ColorDrawable: #66c1d4 for the stored kind and
                // black for every other row.
                int bg = ((ColorDrawable) list.getChildAt(i).findViewById(R.id.layout).getBackground()).getColor();
                assertEquals(i == pick ? Color.parseColor("#66c1d4") : Color.BLACK, bg);
            }
        }
        // Pausing and resuming MainActivity makes it read clock_kind again; kind 0, the last one
        // picked, must show the analog clock.
        mc.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.analog_clock).getVisibility());
        mc.pause().stop().destroy();
    }

    // J2: the function tab rows open their screens; alarm and sleep timer also close settings.
    @Test
    public void functionRows() {
        // Each row holds the view to tap, the screen it must start, and whether settings must be
        // finishing afterwards.
        Object[][] rows = {{R.id.oclock_layout, OClockSettingsActivity.class, false},
                {R.id.advanced_layout, AdvancedActivity.class, false}, {R.id.alarm_layout, AlarmActivity.class, true}};
        // The alarm row comes last because isFinishing stays true once set; an earlier finish
        // would make the false checks for later rows fail.
        SettingsActivity s = settings();
        for (Object[] r : rows) {
            s.findViewById((Integer) r[0]).performClick();
            // Each tap is checked against its own intent, because getNextStartedActivity consumes
            // the intent it returns.
            assertEquals(((Class<?>) r[1]).getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
            assertEquals(r[2], s.isFinishing());
        }
    }

    // J12: from the function tab: set 0:01 in the picker, start plays the looping default ring
    // and counts down on the button; at zero the ring stops and the button says Start again.
    @Test
    public void sleepTimerRunsToZero() throws Exception {
        SettingsActivity s = settings();
        s.findViewById(R.id.sleep_timer_layout).performClick();
        // Like the alarm row, the sleep timer row finishes settings as it starts its screen.
        assertTrue(s.isFinishing());
        ActivityController<SleepTimerActivity> c = open(s, SleepTimerActivity.class);
        SleepTimerActivity a = c.get();
        TextView time = a.findViewById(R.id.sleep_time);
        // 00:05 is the duration shown before any minute is stored.
        assertEquals("00:05", time.getText().toString());
        time.performClick();
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime(0, 1) sets hour 0 and minute 1; the positive button applies it, and the
        // screen then shows 00:01 and stores minute 1.
        d.updateTime(0, 1);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("00:01", time.getText().toString());
        assertEquals(1, SharedDB.getInt(a, "minute", -1));
        // Registered before Start, because the shadow player only accepts data sources with media
        // info. The 5000 ms length is shorter than the countdown, so the ring has to loop to last.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a, Uri.parse(RING)), new ShadowMediaPlayer.MediaInfo(5000, 0));
        TextView button = a.findViewById(R.id.mButton);
        button.performClick();
        // mp is private and holds the player that Start created.
        MediaPlayer mp = get(a, "mp");
        assertEquals(DataSource.toDataSource(a, Uri.parse(RING)), shadowOf(mp).getDataSource());
        assertTrue(mp.isPlaying() && mp.isLooping());
        // The default-ring row is disabled while the timer runs.
        assertFalse(a.findViewById(R.id.default_ring_layout).isEnabled());
        // With no time passed, the button shows one full minute as hours, minutes and seconds.
        tick(Duration.ZERO, button, "Stop (00:01:00)");
        // After 25 of 60 seconds, 35 remain.
        tick(Duration.ofSeconds(25), button, "Stop (00:00:35)");
        // Another 36 s brings the total to 61 s, past the 60 s, so the countdown ends and the
        // button reads Start again.
        tick(Duration.ofSeconds(36), button, "Start");
        assertNull(get(a, "mp"));
        // The player was released, not just stopped, since its shadow state is END, and mp is
        // cleared.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
        assertFalse(SharedDB.getBoolean(a, "is_start", true));
        c.pause().stop().destroy();
    }

    /** Moves the clock in one step, then lets the timer thread post until the button shows want. */
    static void tick(Duration d, TextView b, String want) throws InterruptedException {
        // Moves the shadow clock once. The loop then gives the timer thread up to 50 rounds of 100
        // ms of real time, running main-looper posts after each round, and stops early once the
        // text matches.
        ShadowSystemClock.advanceBy(d);
        for (int i = 0; i < 50 && !want.equals(b.getText().toString()); i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(want, b.getText().toString());
    }

    // J12: without saved music the default ring is forced and the rows are disabled; with music
    // the toggle picks music, start plays each track in turn (wrapping), Stop ends it.
    @Test
    public void sleepTimerMusic() throws Exception {
        // Built without setup, so is_default_ring can be set to false before onCreate runs.
        ActivityController<SleepTimerActivity> c = Robolectric.buildActivity(SleepTimerActivity.class);
        SharedDB.setValue(c.get(), "is_default_ring", false);
        SleepTimerActivity a = c.setup().get();
        CheckBox ring = a.findViewById(R.id.default_ring_check), music = a.findViewById(R.id.music_ring_check);
        assertEquals("No music selected", ((TextView) a.findViewById(R.id.empty_music)).getText().toString());
        // With no saved music, the screen puts the ring back: the ring box is checked and
        // is_default_ring is stored as true again, despite the false written above.
        assertTrue(ring.isChecked() && !music.isChecked() && SharedDB.getBoolean(a, "is_default_ring", false));
        assertFalse(a.findViewById(R.id.music_ring_layout).isEnabled());
        // Dark gray text marks the music row as unavailable.
        assertEquals(Color.DKGRAY, ((TextView) a.findViewById(R.id.music_ring)).getCurrentTextColor());

        addMusic(a, 2);
        a.findViewById(R.id.select_music_layout).performClick();
        // A cancelled result is enough for the screen to count the MUSIC table again, so the two
        // rows inserted directly show as "2 songs".
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("2 songs", ((TextView) a.findViewById(R.id.empty_music)).getText().toString());
        assertTrue(a.findViewById(R.id.music_ring_layout).isEnabled());
        a.findViewById(R.id.music_ring_layout).performClick();
        assertTrue(!ring.isChecked() && music.isChecked() && SharedDB.getBoolean(a, "is_music_ring", false));
        a.findViewById(R.id.default_ring_layout).performClick();
        assertTrue(ring.isChecked() && SharedDB.getBoolean(a, "is_default_ring", false));
        // Music is chosen again so that Start below plays tracks instead of the ring.
        a.findViewById(R.id.music_ring_layout).performClick();

        // Each track is 60 s, so the looped tracks end through the completion calls below and not
        // through the clock.
        for (int i = 1; i <= 2; i++)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a, Uri.parse(AUDIO + i)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        TextView button = a.findViewById(R.id.mButton);
        button.performClick();
        MediaPlayer mp = get(a, "mp");
        // The expected order 1, 2, 1 shows the wrap: once track 2 completes, track 1 plays again.
        // Each track start toasts "artist - title", for example "A2 - T2".
        for (int i : new int[]{1, 2, 1}) {
            assertEquals(DataSource.toDataSource(a, Uri.parse(AUDIO + i)), shadowOf(mp).getDataSource());
            assertTrue(mp.isPlaying());
            assertEquals("A" + i + " - T" + i, ShadowToast.getTextOfLatestToast());
            shadowOf(mp).invokeCompletionListener();
        }
        // The clock has not moved, so the default five minutes still show.
        tick(Duration.ZERO, button, "Stop (00:05:00)");
        button.performClick();
        // After the Stop tap, one tick must bring back Start, with mp cleared and the music row
        // enabled again.
        tick(Duration.ofSeconds(1), button, "Start");
        assertNull(get(a, "mp"));
        assertTrue(a.findViewById(R.id.music_ring_layout).isEnabled());
        // a track removed in the music list: Start plays what is left
        DBUtil.getInstance(a).execSQL("DELETE FROM MUSIC WHERE M_ID = 2");
        a.findViewById(R.id.select_music_layout).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        button.performClick();
        // Only track 1 remains, so Start toasts it.
        assertEquals("A1 - T1", ShadowToast.getTextOfLatestToast());
        // This tap stops the run before teardown.
        button.performClick();
        c.pause().stop().destroy();
    }

    // J12: a start flag left by a killed process doesn't turn Start into Stop; leaving puts the
    // music volume back.
    @Test
    public void sleepTimerStaleFlagAndVolume() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The music volume is set to 3 so that it can be checked after teardown.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        ActivityController<SleepTimerActivity> c = Robolectric.buildActivity(SleepTimerActivity.class);
        // An is_start left as true from an earlier run is stored before onCreate.
        SharedDB.setValue(c.get(), "is_start", true);
        SleepTimerActivity a = c.setup().get();
        // Creating the screen sets the music stream to 9.
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a, Uri.parse(RING)), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Despite the stored flag, this tap starts playback; it does not stop anything.
        a.findViewById(R.id.mButton).performClick();
        MediaPlayer mp = get(a, "mp");
        assertTrue(mp != null && mp.isPlaying());
        c.pause().stop().destroy();
        // Destroying the screen sets the music volume back to the 3 it had before.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    // J13: sleep timer -> music list (empty) -> Add -> device audio; picking rows 1 and 3 (row 2
    // picked then unpicked) and Done saves those two; the list shows them, clear deletes each,
    // and the empty state returns.
    @Test
    public void musicPickListDelete() throws Exception {
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        Robolectric.buildContentProvider(Media.class).create(info);
        SleepTimerActivity t = Robolectric.buildActivity(SleepTimerActivity.class).setup().get();
        t.findViewById(R.id.select_music_layout).performClick();
        Intent i = shadowOf(t).getNextStartedActivityForResult().intent;
        // Built with the intent the tap recorded, as the system would start it for a result.
        ActivityController<MusicDBActivity> dc = Robolectric.buildActivity(MusicDBActivity.class, i).setup();
        MusicDBActivity d = dc.get();
        ListView saved = d.findViewById(R.id.music_list);
        assertEquals(View.VISIBLE, d.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.GONE, saved.getVisibility());

        click(d, "Add");
        // Stopping the list screen here lets restart later replay its return to the front.
        dc.pause().stop();
        MusicCursorActivity m = open(d, MusicCursorActivity.class).get();
        ListView list = m.findViewById(R.id.music_list);
        assertEquals(3, list.getCount());
        // Each row item is the string "artist - title".
        assertEquals("A2 - T2", list.getItemAtPosition(1));
        // Every row plays when tapped, so all three track Uris need media info.
        for (int k = 11; k <= 13; k++)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m, Uri.parse(AUDIO + k)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Taps toggle rows: row 1 is picked and then unpicked, row 0 is picked, then row 2. Only
        // rows 0 and 2 (ids 11 and 13) stay picked, and the last tap leaves id 13 playing.
        for (int p : new int[]{1, 1, 0, 2})
            list.performItemClick(list.getChildAt(p), p, p);
        MediaPlayer mp = get(m, "mp");
        assertEquals(DataSource.toDataSource(m, Uri.parse(AUDIO + 13)), shadowOf(mp).getDataSource());
        click(m, "Done");
        assertTrue(m.isFinishing());
        // Compared as a set, so the order in which rows are saved does not matter.
        HashSet<String> got = new HashSet<>();
        for (MusicDB x : Common.getMusicDBList(m))
            got.add(x.getArtist() + x.getTitle() + x.getUri());
        assertEquals(new HashSet<>(java.util.Arrays.asList("A1T1" + AUDIO + 11, "A3T3" + AUDIO + 13)), got);

        // Brings the list screen back to the front; idle lets posted list updates run.
        dc.restart().start().resume();
        idle();
        assertEquals(View.VISIBLE, saved.getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(2, saved.getChildCount());
        String first = ((TextView) saved.getChildAt(0).findViewById(R.id.item_name)).getText().toString();
        // Either saved track may come first.
        assertTrue(first.equals("A1 - T1") || first.equals("A3 - T3"));
        // Clear deletes that row from MUSIC and from the list, leaving the other track.
        saved.getChildAt(0).findViewById(R.id.clear).performClick();
        idle();
        assertEquals(1, Common.getMusicDBList(d).size());
        assertNotEquals(first, ((TextView) saved.getChildAt(0).findViewById(R.id.item_name)).getText().toString());
        assertEquals(View.VISIBLE, saved.getVisibility());
        saved.getChildAt(0).findViewById(R.id.clear).performClick();
        assertEquals(0, Common.getMusicDBList(d).size());
        // With no rows left, the empty layout shows again and the list is hidden.
        assertEquals(View.VISIBLE, d.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.GONE, saved.getVisibility());
    }

    // J13: a rotation keeps the picked rows and stops the track that was playing.
    @Test
    public void musicPickSurvivesRotation() throws Exception {
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        Robolectric.buildContentProvider(Media.class).create(info);
        // Only id 11 gets info before the first tap, because row 0 is the only row played before
        // the rotation.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(AUDIO + 11)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ActivityController<MusicCursorActivity> c = Robolectric.buildActivity(MusicCursorActivity.class).setup();
        ListView list = c.get().findViewById(R.id.music_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        MediaPlayer mp = get(c.get(), "mp");
        assertTrue(mp.isPlaying());
        // recreate destroys the old screen; its player must end up released (END).
        c.recreate();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
        MusicCursorActivity m = c.get();
        list = m.findViewById(R.id.music_list);
        // Row 1 is tapped on the new instance. The saved set holding both T1 and T2 shows that row
        // 0's pick survived the rotation.
        list.performItemClick(list.getChildAt(1), 1, 1);
        click(m, "Done");
        HashSet<String> got = new HashSet<>();
        for (MusicDB x : Common.getMusicDBList(m)) got.add(x.getTitle());
        assertEquals(new HashSet<>(java.util.Arrays.asList("T1", "T2")), got);
    }

    // J14: from the function tab; each row flips its box and stores the new value, and a new
    // screen reads them back.
    @Test
    public void advancedToggles() {
        SettingsActivity s = settings();
        s.findViewById(R.id.advanced_layout).performClick();
        AdvancedActivity a = open(s, AdvancedActivity.class).get();
        // The three arrays run in parallel: box id, SharedDB key and default value at each index.
        int[] ids = {R.id.system_sound_check, R.id.noti_alarm_check, R.id.use24hour_check, R.id.clock_screen_check, R.id.connect_plug_check};
        String[] keys = {"is_system_sound", "is_noti_alarm", "is_use_24hour", "is_clock_screen_on", "is_connect_plug"};
        boolean[] def = {false, true, false, true, false};
        for (int k = 0; k < 5; k++) {
            CheckBox box = a.findViewById(ids[k]);
            assertEquals(def[k], box.isChecked());
            ((View) box.getParent()).performClick();
            assertEquals(!def[k], box.isChecked());
            // The read uses the default as its fallback, so it only returns the flipped value if
            // that value was stored.
            assertEquals(!def[k], SharedDB.getBoolean(a, keys[k], def[k]));
        }
        // A new screen must read every flipped value back from SharedDB.
        AdvancedActivity b = Robolectric.buildActivity(AdvancedActivity.class).setup().get();
        for (int k = 0; k < 5; k++)
            assertEquals(!def[k], ((CheckBox) b.findViewById(ids[k])).isChecked());
    }

    // J14: the volume-key choice is stored only on OK; Cancel keeps (and re-offers) the stored one.
    @Test
    public void volumeKeyDialog() {
        AdvancedActivity a = Robolectric.buildActivity(AdvancedActivity.class).setup().get();
        // Each step is {row to tap, button, row checked on opening}. Trace: tap 2 and Cancel keeps
        // the stored 0; tap 1 and OK stores 1; the dialog then opens on 1, and tap 2 with Cancel
        // keeps 1.
        for (int[] step : new int[][]{{2, DialogInterface.BUTTON_NEGATIVE, 0}, {1, DialogInterface.BUTTON_POSITIVE, 0}, {2, DialogInterface.BUTTON_NEGATIVE, 1}}) {
            click(a, "Volume buttons during an alarm");
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            ListView list = d.getListView();
            assertEquals(3, list.getCount());
            assertEquals(step[2], list.getCheckedItemPosition());
            list.performItemClick(list.getChildAt(step[0]), step[0], step[0]);
            d.getButton(step[1]).performClick();
            idle();
            assertFalse(d.isShowing());
            // OK stores the tapped row; Cancel leaves the value the dialog opened with.
            assertEquals(step[1] == DialogInterface.BUTTON_POSITIVE ? step[0] : step[2], SharedDB.getInt(a, "volume_key_value", 0));
        }
    }
}
