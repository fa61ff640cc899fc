/*
 * Clock screen that shows the date, weekday and time, refreshed once a second for about thirty
 * ticks before it closes itself. A Timer thread builds the strings into fields and hands them to
 * the UI thread through updateTimeView. The buttons and the tick limit go through stopTimer, which
 * cancels the timer and finishes the activity, and onDestroy cancels the timer for other exits.
 */
package com.callanix.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.callanix.util.SharedDB;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class OClockAlertActivity extends AppCompatActivity {

    private TextView m_date;
    private TextView m_time;
    private String mWeek;
    private String mDay;
    private String mHourStr ;
    private String mMinuteStr ;
    private String mSecondStr;
    private String mYear_day_yoil;
    private boolean isUse24Hour;
    private Timer mTimer;
    private int tickCount=0;
    /**
     * Localized day names, indexed by DAY_OF_WEEK minus one, so Sunday (1) maps to index 0.
     */
    private String[] long_week_array;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oclock_alert);

        m_date = (TextView) findViewById(R.id.m_date);
        m_time = (TextView) findViewById(R.id.m_time);
        long_week_array = getResources().getStringArray(R.array.long_week_array);
        startTimer();
    }

    public void onClickOk(View v){

        stopTimer();
        finish();
    }

    public void onClickSettings(View v){

        Intent intent = new Intent(this,OClockSettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(intent);
        stopTimer();
        finish();
    }

    private void startTimer(){

        mTimer = new Timer();

        TimerTask mTimerTask = new TimerTask() {
            @Override
            public void run() {
                final Calendar c = Calendar.getInstance();
                final Date dt = new Date();
                mWeek = long_week_array[c.get(Calendar.DAY_OF_WEEK)-1];
                java.text.DateFormat dateFormat = DateFormat.getDateFormat(OClockAlertActivity.this);
                mDay = dateFormat.format(dt);
                // The 24-hour preference is read again on each tick, not once at start.
                isUse24Hour = SharedDB.getBoolean(OClockAlertActivity.this,"is_use_24hour",false);
                String am_pm = "";
                if(isUse24Hour){
                    mHourStr = c.get(Calendar.HOUR_OF_DAY) > 9 ? String.valueOf(c.get(Calendar.HOUR_OF_DAY)) : "0" + String.valueOf(c.get(Calendar.HOUR_OF_DAY));

                }else{
                    int hour12;
                    // Calendar.HOUR is 0 at noon and midnight, which is shown as 12; for example
                    // 00:30 gives 12 AM and 13:05 gives 01 PM.
                    if (c.get(Calendar.HOUR) == 0) {
                        hour12 = 12;
                    } else {
                        hour12 = c.get(Calendar.HOUR);
                    }

                    mHourStr = hour12 > 9 ? String.valueOf(hour12) : "0" + String.valueOf(hour12);
                    am_pm = (c.get(Calendar.HOUR_OF_DAY) > 11 ? " PM":" AM");
                }

                mYear_day_yoil = mDay +" "+ mWeek ;
                mMinuteStr = c.get(Calendar.MINUTE) > 9 ? String.valueOf(c.get(Calendar.MINUTE)) : "0" + String.valueOf(c.get(Calendar.MINUTE));
                // The AM/PM suffix rides on the seconds string, so the time reads like "01:05:09
                // PM"; in 24-hour mode am_pm stays empty.
                mSecondStr = c.get(Calendar.SECOND) > 9 ? String.valueOf(c.get(Calendar.SECOND))+am_pm : "0" + String.valueOf(c.get(Calendar.SECOND))+am_pm;
                // The first tick runs at once, so the 31st tick, about thirty seconds in, stops
                // the timer; that tick's display update still runs after stopTimer.
                tickCount++;
                if(tickCount > 30){
                    stopTimer();
                }
                updateTimeView();
            }
        };

        // Zero delay and a fixed 1000 ms rate, so the first values appear immediately.
        mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);
    }

    private void stopTimer(){
        if(mTimer != null){
            mTimer.cancel();
            // Cancelling also finishes the activity, which is how the tick limit closes the
            // screen.
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        // Back or a rotation skips stopTimer, so the timer thread is ended here.
        if(mTimer != null){
            mTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Views may only be changed on the UI thread, and the TimerTask runs on the Timer's own
     * thread, so the text is posted through runOnUiThread.
     */
    private void updateTimeView(){//날짜와 시간 TextView 를 업데이트 시켜줌

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_date.setText(mYear_day_yoil);
                m_time.setText(mHourStr + ":" + mMinuteStr + ":" + mSecondStr);
            }
        });

    }

}
