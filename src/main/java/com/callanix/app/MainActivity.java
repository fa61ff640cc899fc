/*
 * Shows the current time each second, either as an analog clock bitmap when clock_kind is 0 or as
 * eight DigitalTextViews plus AM/PM, coloured by clock_kind_value_array, along with the next-alarm
 * text. onCreate finds the views, may open the brightness guide, and starts the hourly service and
 * a next-alarm refresh. onResume rereads the preferences, sets the window flags, registers the
 * next-alarm receiver and starts a one-second timer; onPause cancels that timer and unregisters,
 * so the two must stay paired.
 */
package com.callanix.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callanix.common.Common;
import com.callanix.util.CommonUtil;
import com.callanix.util.SharedDB;
import com.callanix.view.AnalogClockView;
import com.callanix.view.DigitalTextView;

import java.util.Calendar;
import java.util.Timer;

/**
 * The desk clock: the time each second in the chosen clock theme, and the next alarm.
 */
public class MainActivity extends AppCompatActivity {

    private ImageView analog_clock;
    private LinearLayout digital_clock;
    /**
     * One cell per character of "HH:MM:SS", the two colons included.
     */
    private DigitalTextView[] mDigits;
    private DigitalTextView mApm;
    private TextView next_alarm;
    private AnalogClockView analogClockView;
    private String[] mColor;
    private int clock_kind;
    private boolean isUse24Hour;
    private Timer mTimer;

    /** AlarmReceiver broadcasts the next alarm text whenever it changes. */
    private BroadcastReceiver mNextAlarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            next_alarm.setText(intent.getStringExtra("next_alarm"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        analog_clock = (ImageView) findViewById(R.id.analog_clock);
        digital_clock = (LinearLayout) findViewById(R.id.digital_clock);
        // The order of these ids must match character positions in the formatted time: positions 2
        // and 5 are the colons.
        int[] ids = {R.id.hour1, R.id.hour2, R.id.time_colon1, R.id.minute1, R.id.minute2, R.id.time_colon2, R.id.second1, R.id.second2};
        mDigits = new DigitalTextView[ids.length];
        for (int i = 0; i < ids.length; i++) {
            mDigits[i] = (DigitalTextView) findViewById(ids[i]);
        }
        mApm = (DigitalTextView) findViewById(R.id.mApm);
        next_alarm = (TextView) findViewById(R.id.next_alarm);
        // This view is never added to the layout; mRunnable draws it into a bitmap by hand.
        analogClockView = new AnalogClockView(this);
        mColor = getResources().getStringArray(R.array.clock_kind_value_array);

        // The guide opens every time until "is_read_brightness_guide" becomes true; this class
        // only reads that flag.
        if (!SharedDB.getBoolean(this, "is_read_brightness_guide", false)) {
            startActivity(new Intent(this, BrightnessGuideActivity.class));
        }
        Common.setOclockService(this);
        Common.setNoticeAlarm(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // Defaults to true. clearFlags undoes flags added on an earlier resume if the setting was
        // turned off meanwhile.
        if (SharedDB.getBoolean(this, "is_clock_screen_on", true)) {
            getWindow().addFlags(flags);
        } else {
            getWindow().clearFlags(flags);
        }
        clock_kind = SharedDB.getInt(this, "clock_kind", 1);
        isUse24Hour = SharedDB.getBoolean(this, "is_use_24hour", false);
        // clock_kind indexes the colour strings (default 1), so it must be below the array length,
        // and each string must parse as a colour.
        int color = Color.parseColor(mColor[clock_kind]);
        for (DigitalTextView digit : mDigits) {
            digit.setTextColor(color);
        }
        mApm.setTextColor(color);
        // Kind 0 means analog; any other kind is digital in that kind's colour.
        analog_clock.setVisibility(clock_kind == 0 ? View.VISIBLE : View.GONE);
        digital_clock.setVisibility(clock_kind == 0 ? View.GONE : View.VISIBLE);
        // The stored text fills the label right away, before any RETURN_ALARM_ACTION broadcast
        // arrives.
        next_alarm.setText(SharedDB.getString(this, "wedget_next_alarm", ""));
        registerReceiver(mNextAlarmReceiver, new IntentFilter("com.callanix.app.RETURN_ALARM_ACTION"));
        // A new Timer is made on each resume and kept so onPause can cancel it.
        mTimer = CommonUtil.timer_uithread(this, mRunnable, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Without this cancel, each resume would add another timer updating the views.
        mTimer.cancel();
        unregisterReceiver(mNextAlarmReceiver);
    }

    public void onClickSettings(View v) {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    private Runnable mRunnable = new Runnable() {
        public void run() {
            Calendar time = Calendar.getInstance();
            if (clock_kind == 0) {
                // Drawn as the alert screen draws its analog clock.
                Bitmap bitmap = Bitmap.createBitmap(AlarmAlertActivity.bitmapSize, AlarmAlertActivity.bitmapSize, Bitmap.Config.ARGB_4444);
                analogClockView.setTime(time);
                // The view has no parent to measure and lay it out, so both are done by hand
                // before draw.
                analogClockView.measure(AlarmAlertActivity.bitmapSize, AlarmAlertActivity.bitmapSize);
                analogClockView.layout(0, 0, AlarmAlertActivity.bitmapSize, AlarmAlertActivity.bitmapSize);
                analogClockView.draw(new Canvas(bitmap));
                analog_clock.setImageBitmap(bitmap);
            } else {
                // Calendar.HOUR is 0 at noon and midnight and is shown as 12.
                int hour = isUse24Hour ? time.get(Calendar.HOUR_OF_DAY) : (time.get(Calendar.HOUR) == 0 ? 12 : time.get(Calendar.HOUR));
                // For example, 9:05:07 PM in 12-hour mode gives "09:05:07", and cell i shows
                // character i.
                String digits = String.format("%02d:%02d:%02d", hour, time.get(Calendar.MINUTE), time.get(Calendar.SECOND));
                for (int i = 0; i < mDigits.length; i++) {
                    mDigits[i].setText(digits.substring(i, i + 1));
                }
                mApm.setVisibility(isUse24Hour ? View.GONE : View.VISIBLE);
                // HOUR_OF_DAY 0 to 11 is AM and 12 to 23 is PM, so midnight shows as 12 AM.
                mApm.setText(time.get(Calendar.HOUR_OF_DAY) > 11 ? "PM" : "AM");
            }
        }
    };
}
