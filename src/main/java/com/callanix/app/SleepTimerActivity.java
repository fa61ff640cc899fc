/*
 * Runs a sleep timer screen that plays either a looping built-in sound or the user's music list,
 * then stops playback when a countdown of the chosen hours and minutes runs out. SharedDB
 * preferences hold the chosen hour and minute, which sound source is selected, and an "is_start"
 * flag: the play methods set it, stop clears it, and onClickStart reads it to decide whether a
 * press starts or stops a run. While a run is active, a Timer task works out the time left from
 * elapsedRealtime every 100 ms and posts label updates to the UI thread, ending the run once the
 * time goes negative. The music stream volume is forced on entry and restored in onDestroy.
 */
package com.callanix.app;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.callanix.bean.MusicDB;
import com.callanix.common.Common;
import com.callanix.util.Dlog;
import com.callanix.util.SharedDB;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class SleepTimerActivity extends AppCompatActivity {

	/**
	 * Player for the current run; stop releases it and sets it to null, so each play method
	 * creates a new one when needed.
	 */
	private MediaPlayer mp = new MediaPlayer();
	private AudioManager audioManager;
	/**
	 * Music stream volume saved before this screen changes it, and written back in onDestroy.
	 */
	private int resetVolume;
	private SeekBar mVolumeBar;

	private int nMax, nCurrentVolume;

	private InterstitialAd interstitial; // 전면광고
	private AdView mAdView;

	private Button mButton;

	private String mSecondStr;
	/**
	 * 타이머 종료 시각을 저장
	 */
	private long mEndTime = 0;

	/**
	 * 타이머
	 */
	private Timer mTimer;

	private String mHourStr;
	private String mMinuteStr;

	private long time;

	private RelativeLayout default_ring_layout, music_ring_layout;
	private LinearLayout select_music_layout;
	private TextView mTime, default_ring, select_music, empty_music, music_ring;
	private CheckBox default_ring_check, music_ring_check;

	/**
	 * Music entries from Common.getMusicDBList; music_count is 0 when this is null, and setUI then
	 * forces the built-in sound so it is never indexed.
	 */
	private ArrayList<MusicDB> arrayList;
	private int music_count;

	/**
	 * Index into arrayList of the track playing; nextPlay wraps it and onActivityResult resets it
	 * to 0.
	 */
	private  int currentPlayPosition=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sleep_timer);
		init_layout();
		sound_seek();

		arrayList = Common.getMusicDBList(this);
		music_count = (arrayList == null) ? 0 : arrayList.size();
		// A new screen has no player yet, so a flag left by a process that was killed while
		// playing must not send the first Start press to the stop branch.
		SharedDB.setValue(this, "is_start", false);

		setUI();
	}

	private void init_layout(){
		default_ring_layout = (RelativeLayout)findViewById(R.id.default_ring_layout);
		select_music_layout = (LinearLayout)findViewById(R.id.select_music_layout);
		music_ring_layout = (RelativeLayout)findViewById(R.id.music_ring_layout);

		mTime = (TextView)findViewById(R.id.sleep_time);
		default_ring = (TextView)findViewById(R.id.default_ring);
		select_music = (TextView)findViewById(R.id.select_music);
		empty_music = (TextView)findViewById(R.id.empty_music);
		music_ring = (TextView)findViewById(R.id.music_ring);
		default_ring_check = (CheckBox)findViewById(R.id.default_ring_check);
		music_ring_check = (CheckBox)findViewById(R.id.music_ring_check);

		mButton = (Button) findViewById(R.id.mButton);

		int hour = SharedDB.getInt(this, "hour", 0);
		int minute = SharedDB.getInt(this, "minute", 5);
		mTime.setText(((hour < 10)?"0"+hour:""+hour)+":" + ((minute < 10)?"0"+minute:""+minute));

		setAdMob(); // admob 설정
	}

	/**
	 * The bar's range 0..nMax matches the stream's volume levels, so a progress value can be
	 * passed straight to setStreamVolume.
	 */
	private void sound_seek(){
		// 볼륨 조절
		mVolumeBar = (SeekBar)findViewById(R.id.volume);

		// 최대볼륨 및 초기 볼륨 설정
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

		// 기존 볼륨 셋팅
		resetVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); // 볼륨 backup.

		// 최대 볼륨을 받아온다.
		nMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		Dlog.d("nMax : " + nMax);
		// Opening this screen forces the music stream to level 9. The level before that is kept in
		// resetVolume, and onDestroy puts it back.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);  // 초기 볼륨

		// 현재 볼륨을 받아온다.
		nCurrentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		Dlog.d("nCurrentVolume : " + nCurrentVolume);
		// 최대 볼륨범위를 SeekBar의 최대치로 설정
		mVolumeBar.setMax(nMax);
		// 현재 볼륨을 SeekBar에 설정
		mVolumeBar.setProgress(nCurrentVolume);

		// Added after setProgress, so the initial setProgress does not call back into
		// setStreamVolume.
		mVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				nCurrentVolume = progress;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});

	}

	/**
	 * Stops sound and timer before leaving. r is 1 to 3, so an interstitial is tried on about one
	 * exit in three, and only if it has finished loading.
	 */
	public void onClickOut(View v){
		stop();
		stopTimer();

		int r = (new Random().nextInt(3)+1);

		if(r == 3){
			displayInterstitial();
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		stop();
		stopTimer();

		int r = (new Random().nextInt(3)+1);

		if(r == 3){
			displayInterstitial();
		}
		super.onBackPressed();
	}

	/**
	 * This and onClickPlayMusic both flip the selected source through setOnClickUI instead of
	 * selecting a fixed one.
	 */
	public void onClickDefaultRing(View v){
		setOnClickUI();
	}


	public void onClickSelectMusic(View v){
		Intent i = new Intent(this, MusicDBActivity.class);
		startActivityForResult(i, 100);
	}

	public void onClickPlayMusic(View v){
		setOnClickUI();
	}

	public void onClickSetTime(View v){
		// The last saved hour and minute prefill the picker, with the same 0 and 5 defaults that
		// init_layout shows; true gives a 24-hour picker.
		TimePickerDialog dialog = new TimePickerDialog(this, timeSetListener, SharedDB.getInt(this, "hour", 0), SharedDB.getInt(this, "minute", 5), true);
		dialog.setTitle("");
		dialog.show();
	}

	public void onClickStart(View v){
		if(!SharedDB.getBoolean(this, "is_start", false)){
			int hour = SharedDB.getInt(this, "hour", 0);
			int minute = SharedDB.getInt(this, "minute", 5);
			// Milliseconds to run, e.g. 1 h 30 min gives (3600 + 1800) * 1000 = 5,400,000. Since
			// hour is at most 23 and minute at most 59, the product stays within int range.
			long delay = ((hour*3600) + (minute *60))*1000;
			// mEndTime is on the clock that the timer task reads.
			mEndTime = SystemClock.elapsedRealtime() + delay;

			if(SharedDB.getBoolean(this, "is_default_ring", true)){
				playDefault();
			}else{
				playMusics(arrayList.get(currentPlayPosition));
			}
			// A sound that could not be played has already ended the run.
			if(SharedDB.getBoolean(this, "is_start", false)){
				setEnabled(false);
				startTimer(mEndTime);
			}
		}else{
			mButton.setText(getText(R.string.timer_start));
			setEnabled(true);
			stop();
			stopTimer();
		}
	}

	/**
	 * Sets is_start before trying to play, so if playback fails, stop in playFailed clears the
	 * flag and onClickStart does not start the timer. Looping keeps the sound going until the
	 * countdown stops it.
	 */
	public void playDefault() {
		SharedDB.setValue(this, "is_start", true);
		try {
			if (mp == null) mp = new MediaPlayer();
			mp.reset();
			mp.setDataSource(this, Uri.parse("android.resource://com.callanix.app/" + R.raw.default_ring));
			mp.prepare();
			mp.setLooping(true);
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
			playFailed();
		}
	}

	public void playMusics(MusicDB musicDB) {
		SharedDB.setValue(this, "is_start", true);
		try {
			if (mp == null) mp = new MediaPlayer();
			mp.reset();
			mp.setDataSource(this, Uri.parse(musicDB.getUri()));
			mp.prepare();
			mp.start();
			Toast.makeText(this, musicDB.getArtist()+ " - " + musicDB.getTitle(), Toast.LENGTH_SHORT).show();
			// When a track ends, the next one starts with a new player through playMusics, so the
			// list keeps playing until stop releases the player.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					nextPlay();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			playFailed();
		}
	}


	/**
	 * Moves to the next track and wraps at the end: with 3 tracks, position 2 becomes 3, which
	 * resets to 0.
	 */
	private void nextPlay(){
		currentPlayPosition++;
		if(currentPlayPosition >= arrayList.size()){
			currentPlayPosition = 0;
			playMusics(arrayList.get(currentPlayPosition));
		}else{
			playMusics(arrayList.get(currentPlayPosition));
		}
	}

	/**
	 * Nothing plays, so the run ends and the user is told, rather than the timer counting down in
	 * silence.
	 */
	private void playFailed() {
		stop();
		stopTimer();
		mButton.setText(getText(R.string.timer_start));
		Toast.makeText(this, R.string.play_error, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Clears the run flag and re-enables the source controls (setEnabled(true) redraws them
	 * through setUI) before releasing the player.
	 */
	public void stop() {
		SharedDB.setValue(this, "is_start", false);
		setEnabled(true);
		if(mp != null){
			mp.stop();
			mp.release();
			mp = null;
		}
	}

	@Override
	protected void onDestroy() {
		stop();
		stopTimer();
		// Puts back the volume saved in sound_seek after the sound has stopped.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, resetVolume, 0);
		super.onDestroy();
	}

	/**
	 * 타이머 시작
	 *
	 * @param endTime 타이머가 끝나는 시각
	 */
	private void startTimer(long endTime) {
		mEndTime = endTime;
		mTimer = new Timer();
		// Runs at once, then every 100 ms on the Timer's own thread, so any view change goes
		// through runOnUiThread.
		mTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {

				// Remaining time in hundredths of a second; e.g. 5,400,000 ms left gives 540000,
				// which yields hours 1, minutes 5400 / 60 % 60 = 30 and seconds 0.
				time = (mEndTime - SystemClock.elapsedRealtime())/ 10;	// 100분의 1 초 단위(0.01초구현)
				mHourStr = getTwoLengthNum(time / 100 / 60 / 60);
				mMinuteStr = getTwoLengthNum(time / 100 / 60 % 60);
				mSecondStr = getTwoLengthNum(time / 100 % 60);

				// Both runnables are queued on the UI thread in this order, so the stop runnable
				// sets the strings to "00" before the label update reads them.
				if(time < 0){
					updateStopView();
				}
				updateSleepTimerView();
			}
		}, 0, 100);
	}

	/**
	 * 타이머 종료
	 */
	private void stopTimer() {
		// mTimer is not cleared here; Timer.cancel has no effect when called again on a cancelled
		// timer.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	/**
	 * Fired once the countdown passes zero: cancels the timer, stops playback, and zeroes the
	 * strings so the label goes back to the start text.
	 */
	private void updateStopView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Dlog.d("00000000000000");
				stopTimer();
				stop();

				mHourStr = "00";
				mMinuteStr = "00";
				mSecondStr = "00";
			}
		});
	}

	private void updateSleepTimerView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A zeroed countdown or a cleared run flag both show the start text, so a tick
				// queued after stop does not show a stop label.
				if(mHourStr.equals("00") && mMinuteStr.equals("00") && mSecondStr.equals("00")){
					mButton.setText(getText(R.string.timer_start));
				}else{
					if(SharedDB.getBoolean(SleepTimerActivity.this, "is_start", false)){
						mButton.setText(getString(R.string.timer_stop, "("+ mHourStr+":"+mMinuteStr+":"+mSecondStr+")"));
					}else{
						mButton.setText(getText(R.string.timer_start));
					}
				}
			}
		});
	}

	/**
	 * Pads values below 10 to two digits, e.g. 5 becomes "05" and 12 stays "12".
	 */
	private String getTwoLengthNum(long val) {
		return 10 > val ? "0" + val : "" + val;
	}


	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

		// 사용자가 시간을 설정한 후 확인 버튼을 눌렀을때
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Only saves the choice; the next Start press reads it back to compute the delay.
			SharedDB.setValue(SleepTimerActivity.this, "hour", hourOfDay);
			SharedDB.setValue(SleepTimerActivity.this, "minute", minute);
			mTime.setText(((hourOfDay < 10)?"0"+hourOfDay:""+hourOfDay)+":" + ((minute < 10)?"0"+minute:""+minute));
		}
	};

	private void setUI(){

		// With music available, both source rows stay enabled, the stored choice is kept, and both
		// flags are written so is_music_ring always mirrors is_default_ring.
		if(music_count > 0){
			empty_music.setText(getString(R.string.music_count, music_count));

			if(SharedDB.getBoolean(SleepTimerActivity.this, "is_default_ring", true)){
				default_ring_check.setChecked(true);
				music_ring_check.setChecked(false);
				default_ring.setTextColor(Color.WHITE);
				select_music.setTextColor(Color.WHITE);
				empty_music.setTextColor(Color.WHITE);
				music_ring.setTextColor(Color.WHITE);

				default_ring_layout.setEnabled(true);
				music_ring_layout.setEnabled(true);
				SharedDB.setValue(SleepTimerActivity.this, "is_default_ring", true);
				SharedDB.setValue(SleepTimerActivity.this, "is_music_ring", false);
			}else{
				default_ring_check.setChecked(false);
				music_ring_check.setChecked(true);
				default_ring.setTextColor(Color.WHITE);
				select_music.setTextColor(Color.WHITE);
				empty_music.setTextColor(Color.WHITE);
				music_ring.setTextColor(Color.WHITE);

				default_ring_layout.setEnabled(true);
				music_ring_layout.setEnabled(true);
				SharedDB.setValue(SleepTimerActivity.this, "is_default_ring", false);
				SharedDB.setValue(SleepTimerActivity.this, "is_music_ring", true);
			}
		}else{
			// With no music, the built-in sound is forced, both rows are disabled, and the music
			// label is greyed.
			empty_music.setText(getText(R.string.empty_music));

			default_ring_check.setChecked(true);
			music_ring_check.setChecked(false);
			default_ring.setTextColor(Color.WHITE);
			select_music.setTextColor(Color.WHITE);
			empty_music.setTextColor(Color.WHITE);
			music_ring.setTextColor(Color.DKGRAY);

			default_ring_layout.setEnabled(false);
			music_ring_layout.setEnabled(false);
			SharedDB.setValue(SleepTimerActivity.this, "is_default_ring", true);
			SharedDB.setValue(SleepTimerActivity.this, "is_music_ring", false);
		}

	}

	/**
	 * Flips the stored source and the two check boxes together, so they never show the same state.
	 */
	private void setOnClickUI(){

		if(SharedDB.getBoolean(SleepTimerActivity.this, "is_default_ring", true)){
			default_ring_check.setChecked(false);
			music_ring_check.setChecked(true);

			default_ring_layout.setEnabled(true);
			music_ring_layout.setEnabled(true);

			SharedDB.setValue(SleepTimerActivity.this, "is_default_ring", false);
			SharedDB.setValue(SleepTimerActivity.this, "is_music_ring", true);
		}else{
			default_ring_check.setChecked(true);
			music_ring_check.setChecked(false);

			default_ring_layout.setEnabled(true);
			music_ring_layout.setEnabled(true);

			SharedDB.setValue(SleepTimerActivity.this, "is_default_ring", true);
			SharedDB.setValue(SleepTimerActivity.this, "is_music_ring", false);
		}

	}


	/**
	 * Disabling greys every label during a run; enabling hands the colours back to setUI, which
	 * depends on whether any music exists.
	 */
	private void setEnabled(boolean enable){

		default_ring_layout.setEnabled(enable);
		select_music_layout.setEnabled(enable);
		music_ring_layout.setEnabled(enable);

		if(enable){
			setUI();
		}else{
			default_ring.setTextColor(Color.DKGRAY);
			select_music.setTextColor(Color.DKGRAY);
			empty_music.setTextColor(Color.DKGRAY);
			music_ring.setTextColor(Color.DKGRAY);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list is reloaded whatever the request or result code, and the position resets
		// because the old index may not fit the new list.
		arrayList = Common.getMusicDBList(this);
		music_count = (arrayList == null) ? 0 : arrayList.size();
		currentPlayPosition = 0;

		setUI();
	}

	/**
	 * Starts loading the interstitial early so that displayInterstitial's isLoaded check can
	 * succeed at exit; the banner loads separately.
	 */
	private void setAdMob() {
		interstitial = new InterstitialAd(SleepTimerActivity.this);
		interstitial
				.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdRequest ad_Request = new AdRequest.Builder().build();
		interstitial.loadAd(ad_Request);

		mAdView = (AdView) findViewById(R.id.adView);
		mAdView.setVisibility(View.VISIBLE);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

	}// end setAdMob()

	// 전면광고 띄우는 함수
	public void displayInterstitial() {
		// Does nothing if the ad has not loaded yet, so leaving the screen is never held up
		// waiting for it.
		if (interstitial != null && interstitial.isLoaded()) {
			// 광고를 전면에 표시한다.
			interstitial.show();

		}
	}// end displayInterstitial()
}
