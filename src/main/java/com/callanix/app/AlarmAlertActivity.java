/*
 * Runs the full-screen alarm screen for one alarm row. onCreate reads the row by the id in the
 * intent and turns the stored snooze and auto-off indexes into minutes and milliseconds. A
 * repeating alarm is rescheduled at once and a one-shot alarm is disabled, then sound and
 * vibration start. While the screen is resumed, a once-per-second timer redraws the analog or
 * digital clock and checks the auto-off deadline. The off and snooze buttons, the volume keys, the
 * back key and a call-state listener all end in alarmOff or releaseAlarm; snooze first schedules a
 * new broadcast. onDestroy restores the alarm stream volume saved in onCreate.
 */
package com.callanix.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callanix.bean.DisplaySize;
import com.callanix.common.Common;
import com.callanix.receiver.AlarmReceiver;
import com.callanix.util.CommonUtil;
import com.callanix.util.DBUtil;
import com.callanix.util.SharedDB;
import com.callanix.util.WakeLock;
import com.callanix.view.AnalogClockView;
import com.callanix.view.DigitalTextView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;

public class AlarmAlertActivity extends AppCompatActivity {

	private TelephonyManager tm;
	private AudioManager am;
	/**
	 * Alarm stream volume read before wakeAlarm changes it; onDestroy writes it back, and
	 * wakeAlarm reuses it when the system-sound setting is on.
	 */
	private int resetVolume;
	/**
	 * Falls back to 1 when the intent carries no a_id extra.
	 */
	private int a_id;
	private Vibrator vib;
	private MediaPlayer mp;
	private int volume;
	private boolean vibrate;
	private String ring_uri;
	/**
	 * Raised in onCreate just before the listener is registered and cleared by the first non-idle
	 * call state, so only one call reaction happens.
	 */
	private boolean stopOnCall = false;
	private Timer mTimer;
	private int hour;
	private int minute;
	private boolean isUse24Hour;
	private ImageView analog_clock;
	/**
	 * A_SNOOZE is stored as an index into this table of minutes, e.g. index 3 gives 15 minutes;
	 * index 0 gives 0, which hides the snooze buttons and makes timeouts and keys turn the alarm
	 * off.
	 */
	private int[] snooze_array = {0, 5, 10, 15, 20, 25, 30, 60};
	/**
	 * A_AUTO_OFF is stored as an index into these milliseconds, e.g. index 4 gives 60000 ms, one
	 * minute; index 0 gives 0, which turns auto-off off.
	 */
	private int[] auto_off_array = {0, 5000, 10000, 30000, 60000, 300000, 600000, 1800000, 3600000};
	private int snooze;
	private int auto_off;
	private boolean[] repeat = new boolean[7];
	private int repeat_value;
	/**
	 * Next wall-clock trigger time in milliseconds, written back to A_TIME.
	 */
	private long time;
	/**
	 * Deadline on the elapsedRealtime clock, so changing the wall clock does not move it; only set
	 * and read when auto_off is above 0.
	 */
	private long off_time;
	private LinearLayout off_layout;
	private ImageView mOff;
	private LinearLayout snooze_layout;
	private ImageView mSnooze;
	private LinearLayout off_layout2;
	private ImageView mOff2;
	private LinearLayout snooze_layout2;
	private ImageView mSnooze2;
	private LinearLayout digital_clock;
    private DigitalTextView mColon;
	private DigitalTextView mMinute1;
	private DigitalTextView mHour1;
	private DigitalTextView mHour2;
	private DigitalTextView mMinute2;
	private DigitalTextView mSecond1;
	private DigitalTextView mSecond2;
	/**
	 * 0 selects the analog clock and any other value the digital one; it is also the index into
	 * mColor for the theme color.
	 */
	private int clock_kind = 1;
	private String[] mColor;
	private AnalogClockView analogClockView;
	private Canvas canvas;
	private Bitmap bitmap;
	private DisplaySize mDisplaySize;
	private View gap_view;
    private DigitalTextView mApm;
    private DigitalTextView mToday;
    private DigitalTextView mWeek;
    private String[] mWeekArray;
	/**
	 * 1 makes the hardware keys snooze, or turn off when snooze is 0; 2 makes them turn off; other
	 * values make the keys do nothing here.
	 */
	private int volumeKeyValue;
    private TextView analog_clock_day;
    private TextView analog_clock_week;
    private AdView mAdView;
    private InterstitialAd interstitial;

	/**
	 * Static, so shared by every instance in the process; it stays 600 when the display is
	 * narrower than 1080.
	 */
	public static int bitmapSize = 600;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);
        
		// Shows the screen over the lock screen and turns the display on; the CPU wake lock is
		// held until alarmOff releases it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        WakeLock.acquireCpuWakeLock(this);
		
		a_id = getIntent().getIntExtra("a_id", 1);
		mp = new MediaPlayer();
		volumeKeyValue = SharedDB.getInt(this, "volume_key_value", 0);
		mColor = getResources().getStringArray(R.array.clock_kind_value_array);
        mWeekArray = getResources().getStringArray(R.array.short_week_array);
		
		mDisplaySize = Common.getDisplay(this);
		// Picks the analog bitmap edge from the display width, e.g. width 1080 gives 900 and width
		// 1440 gives 1200.
		if(mDisplaySize.getWidth() >= 1440){
			bitmapSize = 1200;
		}else if(mDisplaySize.getWidth() >= 1080){
			bitmapSize = 900;
		}

		snooze_layout = (LinearLayout)findViewById(R.id.snooze_layout);
		off_layout = (LinearLayout)findViewById(R.id.off_layout);
		mSnooze = (ImageView)findViewById(R.id.snooze);
		mOff = (ImageView)findViewById(R.id.off);
		snooze_layout2 = (LinearLayout)findViewById(R.id.snooze_layout2);
		off_layout2 = (LinearLayout)findViewById(R.id.off_layout2);
		mSnooze2 = (ImageView)findViewById(R.id.snooze2);
		mOff2 = (ImageView)findViewById(R.id.off2);
		
		// ACTION_DOWN grays the icon and returns true so the view keeps getting the gesture; UP or
		// CANCEL restores the theme color and snoozes.
		snooze_layout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					mSnooze.setColorFilter(Color.GRAY);
					return true;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mSnooze.setColorFilter(Color.parseColor(mColor[clock_kind]));
					setSnooze();
				}
				return true;
			}
			
		});
		
		off_layout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					mOff.setColorFilter(Color.GRAY);
					return true;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mOff.setColorFilter(Color.parseColor(mColor[clock_kind]));
					alarmOff();
				}
				return true;
			}
			
		});
		
		// The second pair of buttons belongs to the landscape layout; setOrientation shows only
		// one pair at a time.
		snooze_layout2.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					mSnooze2.setColorFilter(Color.GRAY);
					return true;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mSnooze2.setColorFilter(Color.parseColor(mColor[clock_kind]));
					setSnooze();
				}
				return true;
			}
			
		});
		
		off_layout2.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					mOff2.setColorFilter(Color.GRAY);
					return true;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mOff2.setColorFilter(Color.parseColor(mColor[clock_kind]));
					alarmOff();
				}
				return true;
			}
			
		});
		
        HashMap<String, String> query_param = new HashMap<String, String>();
        query_param.put("a_id", String.valueOf(a_id));
        HashMap<String, String> alert = DBUtil.getInstance(this).queryForObject("SELECT * FROM ALARM WHERE A_ID = #a_id#", query_param);
        
        hour = Integer.parseInt(alert.get("A_HOUR"));//時間
        minute = Integer.parseInt(alert.get("A_MINUTE"));//分
        snooze = Integer.parseInt(alert.get("A_SNOOZE"));//スヌーズ
        auto_off = Integer.parseInt(alert.get("A_AUTO_OFF"));//自動OFF
        // A nonzero repeat_value from the weekday flags is what the code treats as a repeating
        // alarm.
        repeat = Common.stringToBoolean(alert.get("A_REPEAT"));//繰り返し
        repeat_value = Common.getRepeat(repeat);
        // Index-to-value conversion must happen before off_time, setOrientation and the timer read
        // snooze and auto_off, e.g. snooze index 2 becomes 10 minutes.
        snooze = snooze_array[snooze];
        auto_off = auto_off_array[auto_off];
        
        if(auto_off > 0){
            off_time = SystemClock.elapsedRealtime() + auto_off;
        }
        
        time = Common.getAlarmTime(hour, minute, repeat_value);
        
        // A repeating alarm gets its next occurrence scheduled at once and stays enabled; a
        // one-shot alarm is marked disabled. A_TIME is stored either way.
        if(repeat_value > 0){
    		setAlarm(a_id, time);
    		alert.put("a_enabled", "true");
        }else{
        	alert.put("a_enabled", "false");
        }
        alert.put("a_id", String.valueOf(a_id));
        alert.put("a_time", String.valueOf(time));

        DBUtil.getInstance(this).update("UPDATE ALARM SET A_ENABLED = #a_enabled#," +
        		"A_TIME = #a_time#" +
        		"WHERE A_ID = #a_id#", alert);

        Common.setNoticeAlarm(this);

		// am, vib and tm must be set before wakeAlarm, which sets the volume, vibrates and
		// registers the call listener through them.
		am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		resetVolume = am.getStreamVolume(AudioManager.STREAM_ALARM);
		vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		stopOnCall = true;
        wakeAlarm(alert);
        // The view lookups finish here, before onResume, whose color and orientation calls use
        // those views.
        setAdMob();
        init_analog();
        init_digital();
    }
    @Override
    protected void onResume() {
    	super.onResume();
        // Re-read on every resume so a clock style or time format changed elsewhere takes effect;
        // it must be loaded before setOrientation, which hides the ad for the analog clock in
        // landscape.
        clock_kind = SharedDB.getInt(this, "clock_kind", 1);
		setDigitalClockColor(Color.parseColor(mColor[clock_kind]));
        isUse24Hour =SharedDB.getBoolean(this, "is_use_24hour", false);
        setOrientation(getResources().getConfiguration().orientation);
    	// onPause cancels this timer, so redraws and the auto-off check only run while the screen
    	// is in front.
    	startTimer();
    }
    @Override
    protected void onPause() {
    	super.onPause();
    	stopTimer();
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Stops any sound still playing before the saved stream volume is restored.
    	releaseAlarm();
		am.setStreamVolume(AudioManager.STREAM_ALARM, resetVolume, 0);
		// Otherwise the telephony service keeps this finished screen as its listener.
		tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
    }
    private void startTimer(){
    	// Hands mRunnable and 1000 to CommonUtil.timer_uithread and keeps the returned Timer so
    	// stopTimer can cancel it.
    	mTimer = CommonUtil.timer_uithread(this, mRunnable, 1000);
    }
    private void stopTimer() {
    	// The null check covers a call before the first startTimer; a Timer cancelled twice simply
    	// stays cancelled.
    	if(mTimer != null){
	    	mTimer.cancel();
    	}
    }
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		setOrientation(config.orientation);
    }
	// 画面のセット
	private Runnable mRunnable = new Runnable() {
	    // Builds a fresh Calendar each tick; MONTH is zero-based, so 1 is added and the value
	    // padded, e.g. March gives "03".
	    public void run() {
	    	Calendar time = Calendar.getInstance();
            String month = (((time.get(Calendar.MONTH) + 1) <10)? "0" : "") + (time.get(Calendar.MONTH) + 1);
            String day = ((time.get(Calendar.DAY_OF_MONTH)<10)? "0" : "") + time.get(Calendar.DAY_OF_MONTH);
	    	if(clock_kind == 0){
	    		digital_clock.setVisibility(View.GONE);
		        analog_clock.setVisibility(View.VISIBLE);
		        analog_clock_week.setVisibility(View.VISIBLE);
                analog_clock_day.setVisibility(View.VISIBLE);
		        // The analog face is drawn off-screen into a new bitmap each tick. The
		        // AnalogClockView made in init_analog is not put into the layout, so it is
		        // measured and laid out by hand at bitmapSize before draw.
		        bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_4444);
				analog_clock.setImageBitmap(bitmap);
				canvas = new Canvas(bitmap);
				analogClockView.setTime(time);
				analogClockView.measure(bitmapSize, bitmapSize);
				analogClockView.layout(0, 0, bitmapSize, bitmapSize);
				analogClockView.draw(canvas);
                // DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 gives the 0 to 6 index
                // into mWeekArray.
                analog_clock_week.setText(mWeekArray[time.get(Calendar.DAY_OF_WEEK)-1]);
                analog_clock_day.setText(time.get(Calendar.YEAR) + ". " + month + ". " + day);
	    	}else{
	    		digital_clock.setVisibility(View.VISIBLE);
		        analog_clock.setVisibility(View.GONE);
		        analog_clock_week.setVisibility(View.GONE);
                analog_clock_day.setVisibility(View.GONE);
	    		String hour_str = null;
	    		String min_str = null;
	    		String sec_str = null;
			    if(isUse24Hour){
			    	// 24-hour hours are padded to two digits, e.g. 7 becomes "07".
			    	hour_str = (time.get(Calendar.HOUR_OF_DAY)  > 9)? String.valueOf(time.get(Calendar.HOUR_OF_DAY)) : "0" + String.valueOf(time.get(Calendar.HOUR_OF_DAY));
			    	mApm.setVisibility(View.GONE);
			    }else{
			    	// Calendar.HOUR runs from 0 to 11 and 0 is shown as 12, e.g. 00:30 shows "12"
			    	// AM and 13:05 shows "01" PM.
			    	hour_str = (((time.get(Calendar.HOUR) == 0) ? 12 : time.get(Calendar.HOUR))  > 9)?
							String.valueOf((time.get(Calendar.HOUR) == 0) ? 12 : time.get(Calendar.HOUR)) :
							"0" + String.valueOf((time.get(Calendar.HOUR) == 0) ? 12 : time.get(Calendar.HOUR));
                    mApm.setVisibility(View.VISIBLE);
                    // HOUR_OF_DAY of 12 or more counts as PM.
                    String apm = (time.get(Calendar.HOUR_OF_DAY) > 11)? "PM" : "AM";
                    mApm.setText(apm);
			    }
			    min_str = (time.get(Calendar.MINUTE) > 9)? String.valueOf(time.get(Calendar.MINUTE)) : "0" + String.valueOf(time.get(Calendar.MINUTE));
			    sec_str = (time.get(Calendar.SECOND) > 9)? String.valueOf(time.get(Calendar.SECOND)) : "0" + String.valueOf(time.get(Calendar.SECOND));

                mToday.setText(time.get(Calendar.YEAR) + ". " + month + ". " + day + "   ");

			    // Each value is split into two single-digit views, which relies on the padding
			    // above giving exactly two characters.
			    mHour1.setText(hour_str.substring(0, 1));
			    mHour2.setText(hour_str.substring(1));
			    mMinute1.setText(min_str.substring(0, 1));
			    mMinute2.setText(min_str.substring(1));
			    mSecond1.setText(sec_str.substring(0, 1));
			    mSecond2.setText(sec_str.substring(1));
                setDigitalClockWeek(time.get(Calendar.DAY_OF_WEEK)-1);
			}
	        // Once the deadline passes, the alarm snoozes if a snooze length is set, else turns
	        // off; e.g. auto_off 60000 with snooze 5 snoozes for five minutes after ringing one
	        // minute.
	        if(auto_off > 0){
		        if(off_time <= SystemClock.elapsedRealtime()){
		        	if(snooze > 0){
		        		setSnooze();
		        	}else{
		        		alarmOff();
		        	}
		        }
		    }
	    }
	};

	/**
	 * Also tints the four button icons, matching the color the touch handlers restore after a
	 * press.
	 */
	private void setDigitalClockColor(int color){
	    mHour1.setTextColor(color);
	    mHour2.setTextColor(color);
	    mColon.setTextColor(color);
	    mMinute1.setTextColor(color);
	    mMinute2.setTextColor(color);
	    mSecond1.setTextColor(color);
	    mSecond2.setTextColor(color);
	    mSnooze.setColorFilter(color);
	    mOff.setColorFilter(color);
	    mSnooze2.setColorFilter(color);
	    mOff2.setColorFilter(color);
        mApm.setTextColor(color);
        mToday.setTextColor(color);
        mWeek.setTextColor(color);
	}
    /**
     * Uses fixed English labels, not mWeekArray; values outside 0 to 6 leave the text unchanged.
     */
    private void setDigitalClockWeek(int week){
        switch(week){
            case 0:
                mWeek.setText("SUN");
                break;
            case 1:
                mWeek.setText("MON");
                break;
            case 2:
                mWeek.setText("TUE");
                break;
            case 3:
                mWeek.setText("WED");
                break;
            case 4:
                mWeek.setText("THU");
                break;
            case 5:
                mWeek.setText("FRI");
                break;
            case 6:
                mWeek.setText("SAT");
                break;
        }
    }
	private void init_analog(){
		analogClockView = new AnalogClockView(this);
        analog_clock = (ImageView)findViewById(R.id.analog_clock);
        analog_clock_week = (TextView)findViewById(R.id.analog_clock_week);
        analog_clock_day = (TextView)findViewById(R.id.analog_clock_day);
	}
	private void init_digital(){
		digital_clock = (LinearLayout)findViewById(R.id.digital_clock);
		mHour1 = (DigitalTextView)findViewById(R.id.hour1);
		mHour2 = (DigitalTextView)findViewById(R.id.hour2);
		mColon = (DigitalTextView)findViewById(R.id.time_colon1);
		mMinute1 = (DigitalTextView)findViewById(R.id.minute1);
		mMinute2 = (DigitalTextView)findViewById(R.id.minute2);
		mSecond1 = (DigitalTextView)findViewById(R.id.second1);
		mSecond2 = (DigitalTextView)findViewById(R.id.second2);
		gap_view = findViewById(R.id.gap_view);
        mApm = (DigitalTextView)findViewById(R.id.mApm);
        mToday = (DigitalTextView)findViewById(R.id.mToday);
        mWeek = (DigitalTextView)findViewById(R.id.mWeek);
	}
	/**
	 * Landscape shows the second button pair and the larger digits (155 and 80 against 115 and
	 * 55). The snooze pairs are only switched when snooze is above 0, else they keep their layout
	 * visibility. The ad is hidden in landscape only for the analog clock.
	 */
	private void setOrientation(int orientation){
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            off_layout.setVisibility(View.GONE);
            off_layout2.setVisibility(View.VISIBLE);
            if(snooze > 0){
            	snooze_layout.setVisibility(View.GONE);
            	snooze_layout2.setVisibility(View.VISIBLE);
            }
            if(clock_kind == 0){
                if(mAdView != null) { mAdView.setVisibility(View.GONE); }
            }else{
                if(mAdView != null) { mAdView.setVisibility(View.VISIBLE); }
            }
            gap_view.setVisibility(View.VISIBLE);
	    	mHour1.setTextSize(155f);
	    	mHour2.setTextSize(155f);
	    	mMinute1.setTextSize(155f);
	    	mMinute2.setTextSize(155f);
	    	mSecond1.setTextSize(80f);
	    	mSecond2.setTextSize(80f);
		}else{
			off_layout.setVisibility(View.VISIBLE);
			off_layout2.setVisibility(View.GONE);
			if(snooze > 0){
				snooze_layout.setVisibility(View.VISIBLE);
				snooze_layout2.setVisibility(View.GONE);
			}
            if(mAdView != null) { mAdView.setVisibility(View.VISIBLE); }
            gap_view.setVisibility(View.GONE);
	    	mHour1.setTextSize(115f);
	    	mHour2.setTextSize(115f);
	    	mMinute1.setTextSize(115f);
	    	mMinute2.setTextSize(115f);
	    	mSecond1.setTextSize(55f);
	    	mSecond2.setTextSize(55f);
		}
	}
	// 次回のアラームをセットする
	private void setAlarm(int id, long time){
		// The alarm id is the request code, so each alarm has its own PendingIntent and
		// rescheduling the same id replaces the earlier one.
		Intent intent = new Intent(this, AlarmReceiver.class);
		intent.setAction("com.callanix.app.ALARM_ACTION");
		intent.putExtra("a_id", id);
		PendingIntent pi = PendingIntent.getBroadcast(this, id, intent, 0);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Android 6.0 and later fire exactly even in idle mode; Android 4.4 to 5.x use setExact;
		// older versions use set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,time, pi);
		}else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			am.setExact(AlarmManager.RTC_WAKEUP,time, pi);
		}else{
			am.set(AlarmManager.RTC_WAKEUP,time, pi);
		}
	}
	// 画面のOFF
	private void alarmOff(){
        // Shared exit path for buttons, keys, back and auto-off: show a loaded interstitial, stop
        // sound and vibration, stop the timer, release the CPU lock and finish.
        displayInterstitial();
		releaseAlarm();
		stopTimer();
		WakeLock.releaseCpuLock();
		finish();
	}
	// スヌーズのセット
	long snooze_time;
	private void setSnooze(){
		snooze_time = System.currentTimeMillis();
		// Minutes to milliseconds from now, e.g. snooze 10 gives now plus 600000 ms.
		snooze_time += snooze * 60000;
		Intent intent = new Intent(this, AlarmReceiver.class);
		intent.setAction("com.callanix.app.ALARM_ACTION");
		intent.putExtra("a_id", a_id);
		// 元のアラームとは別のリクエストコードを使う
		PendingIntent sender = PendingIntent.getBroadcast(this, a_id + 10000, intent, 0);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, snooze_time, sender);
		// The toast and alarmOff run through mHandler instead of directly.
		mHandler.sendMessage(mHandler.obtainMessage(0));
	}
	/**
	 * Created without a Looper, so it is bound to the thread that builds the activity, the main
	 * thread.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				// SnoozeをセットしたことのToast 
				Common.popAlarmSetToast(AlarmAlertActivity.this, snooze_time + 1000);
				// 元のアラームのOFF
				alarmOff();
				break;
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		// alarmOff already calls finish; the super call then runs the normal back handling.
		alarmOff();
	    super.onBackPressed();
	}
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The four keys are consumed on both down and up, so the system does not change volume or
        // start the camera; the action runs only on UP, once per press.
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_FOCUS:
                if (action == KeyEvent.ACTION_UP) {
                    switch(volumeKeyValue){
                        case 1:
                            if(snooze > 0){
                                setSnooze();
                            }else{
                                alarmOff();
                            }
                            break;
                        case 2:
                            alarmOff();
                            break;
                    }
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }
	
	// アラームを消す
	private void releaseAlarm(){
		// Nulling mp lets later calls, such as onDestroy after alarmOff, skip the released player.
		if(vib != null){
			vib.cancel();
		}
		if(mp != null){
			mp.stop();
			mp.release();
			mp = null;
		}
	}
	
	// 電話の状態の変化
	private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int nState, String no) {
			// Any non-idle state, ringing or off-hook, stops the alarm. stopOnCall limits this to
			// the first call state change.
			if (nState != TelephonyManager.CALL_STATE_IDLE) {
				// 電話が鳴っている時
				if(stopOnCall){
					if(vib != null){
						vib.cancel();
					}
					if(mp != null){
						mp.stop();
						mp.release();
						mp = null;
					}
					vib.vibrate(Common.vib_pattern_short, -1);
					stopOnCall = false;
					releaseAlarm();
				}
			}
		}
	};
	// アラームを鳴らす
	private void wakeAlarm(HashMap<String, String> alert){
		// A_VOLUME sets the alarm stream unless the system-sound setting is on, in which case the
		// saved volume is kept.
		volume = Integer.parseInt(alert.get("A_VOLUME"));
		vibrate = Boolean.parseBoolean(alert.get("A_VIBRATE"));
		ring_uri = alert.get("A_RING_URI");
		if(SharedDB.getBoolean(this, "is_system_sound", false)){
			am.setStreamVolume(AudioManager.STREAM_ALARM, resetVolume, 0);
		}else{
			am.setStreamVolume(AudioManager.STREAM_ALARM, volume, 0);
		}
		
		// Vibrationを連続して動かす。
		if (vibrate) {
			// Repeat index 0 loops the pattern until releaseAlarm cancels it.
			vib.vibrate(Common.vib_pattern, 0);
		}
		// 音を鳴らす
		try{
			if(mp == null){
				mp = new MediaPlayer();
			}
			// reset returns the player to idle so setDataSource works again when this method calls
			// itself with the fallback ring.
			mp.reset();
			mp.setDataSource(this, Uri.parse(ring_uri));
			mp.setAudioStreamType(AudioManager.STREAM_ALARM);
			mp.setLooping(true);
			mp.setVolume(am.getStreamVolume(AudioManager.STREAM_ALARM), am.getStreamVolume(AudioManager.STREAM_ALARM));
            // prepare is synchronous, so start can follow directly.
            mp.prepare();
			mp.start();
		}catch(Exception e){
			e.printStackTrace();
			// A missing or unplayable ring falls back to the app's own ring, so the alarm is not
			// silent.
			String default_ring = "android.resource://" + getPackageName() + "/" + R.raw.default_ring;
			// Retries only when the failed URI is not the built-in ring, so a failing default ring
			// does not recurse; the early return keeps the listener from being registered twice.
			if(!default_ring.equals(ring_uri)){
				alert.put("A_RING_URI", default_ring);
				wakeAlarm(alert);
				return;
			}
		}
		// 電話の状態の変化を監視する
		tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	/**
	 * The interstitial is requested now but shown only in alarmOff if loaded by then; the banner
	 * starts loading at once.
	 */
	private void   setAdMob(){
        // インタースティシャル広告を作成
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Begin loading your interstitial.
        AdRequest adRequestI = new AdRequest.Builder().build();
        interstitial.loadAd(adRequestI);

        mAdView = (AdView) findViewById(R.id.adView);
        mAdView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    public void displayInterstitial() {
        // If the ad is still loading or failed, nothing is shown and the exit goes on.
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        }
    }
}
