package com.callanix.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 공통 유틸클래스
 */
public class CommonUtil {

	/**
	 * 백그라운드 스레드 실행 
	 * @param runnable
	 */
	public static void run_thread(Runnable runnable){
		
		// Each call starts a new, untracked thread; the caller gets no handle to join or stop it.
		Thread thread = new Thread(runnable);
		thread.start();
	}
	
	public static class FlickTimerTask extends TimerTask
	{
		private Runnable _runnable;
		public View _view;
		// 생성자
		public FlickTimerTask(Runnable runnable) {
			_runnable = runnable;
		}
		@Override
		public void run() {
			_runnable.run();
		}
	}
	
	/**
	 * 한번만 타이머를 실행하고 종료하도록 함.
	 * @param runnable
	 * @param time
	 *            miliseconds (60000 == 60초)
	 */
	public static void timer_once(Runnable runnable, int time) {
		// Every call creates its own Timer and thread. The Timer is not returned, so the caller
		// cannot cancel the pending one-shot task; the task ends the Timer, and its thread, once
		// it has run.
		final Timer timer = new Timer();
		TimerTask timerTask = new FlickTimerTask(runnable) {
			@Override
			public void run() {
				super.run();
				timer.cancel();
			}
		};
		// time is a delay in milliseconds; a negative value makes schedule throw
		// IllegalArgumentException.
		timer.schedule(timerTask, time);
	}
	
	/**
	 * 타이머 실행
	 * @param runnable
	 * @param time update miliseconds (60000 == 60초)
	 */
	public static Timer timer(final Activity activity ,final Runnable runnable, int time) {
		Timer timer = new Timer();
		TimerTask timerTask = new FlickTimerTask(runnable);
		// Runs once right away (delay 0), then every time ms. time must be positive or schedule
		// throws. Only cancelling the returned Timer stops it.
		timer.schedule(timerTask, 0, time);
		
		return timer;
	}
	
	public static void timer_once_uithread(final Activity activity ,final Runnable runnable, int time) {
		timer_once(new Runnable() {
			public void run() {
				// Timer tasks run on the timer's own thread, so the work is posted to the
				// activity's UI thread.
				activity.runOnUiThread(runnable);
			}
		}, time);
	}
	
	public static Timer timer_uithread(final Activity activity ,final Runnable runnable, int time) {
		return timer(new Runnable() {
			@Override
			public void run() {
				activity.runOnUiThread(runnable);
			}
		}, time);
	}
	
	public static Timer timer(Runnable runnable, int time) {
		final Timer timer = new Timer();
        final TimerTask timerTask = new FlickTimerTask(runnable);
        // update miliseconds (60000 == 60초) 
        timer.schedule(timerTask, 0, time);
        
        return timer;
	}
	/**
     * PixelToDP
     * @param context
     * @param pixel
     * @return DP
     */
    public static int DPFromPixel(Context context, int pixel)
    {
    	float scale = context.getResources().getDisplayMetrics().density;
    	
    	// Divides by screen density and rounds to nearest; e.g. 21 px at density 2.0 gives 10.5 +
    	// 0.5 = 11, and 20 px gives 10.
    	return (int)(pixel / scale + 0.5f);
    }
     
    /** 
     * DPToPixel
     * @param context
     * @param sizeDp
     * @return PIXEL 
     */
    public static int PixelFromDP(Context context, int sizeDp)
    {
    	float scale = context.getResources().getDisplayMetrics().density; 
        // Adds 0.5 before the cast to round to nearest; e.g. 11 dp at density 1.5 gives 16.5 + 0.5
        // = 17 px.
        return (int) (sizeDp * scale + 0.5f);
    }
}
