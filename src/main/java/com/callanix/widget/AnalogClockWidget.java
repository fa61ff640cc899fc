/*
 * A home-screen widget provider that redraws the analog clock into a bitmap and pushes it to every
 * widget instance. The custom update action and normal update broadcasts both lead to onUpdate.
 * onUpdate lazily builds a CustomAnalogClockTimer and calls its run, which renders an
 * AnalogClockWidgetView for the current time and sends the bitmap through RemoteViews.
 */
package com.callanix.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.RemoteViews;

import com.callanix.app.IntroActivity;
import com.callanix.app.R;
import com.callanix.view.AnalogClockWidgetView;

import java.util.Calendar;

public class AnalogClockWidget extends AppWidgetProvider {
	
	private CustomAnalogClockTimer clockTimer;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// This action is not a standard widget broadcast, so the ids of all instances are fetched
		// here and passed on to onUpdate. Any other intent goes to the default dispatch.
		if ("com.callanix.app.WIDGET_UPDATE_ACTION".equals(intent.getAction())) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			ComponentName thisWidget = new ComponentName(context, AnalogClockWidget.class);
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			
			this.onUpdate(context, appWidgetManager, appWidgetIds);
		} else {
			super.onReceive(context, intent);
		}
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// The timer is created once per provider instance and then reused. appWidgetIds is not
		// needed, because the update targets the provider's ComponentName, which covers all its
		// instances.
		if(clockTimer == null) clockTimer = new CustomAnalogClockTimer(context, appWidgetManager);
		clockTimer.run();
	}

	private class CustomAnalogClockTimer {
		private ComponentName thisWidget;
		private RemoteViews remoteViews;
		private Bitmap bitmap;
		private Canvas canvas;
		private AppWidgetManager appWidgetManager;
		private AnalogClockWidgetView view;
		public final static int bitmapSize = 450;
		
		public CustomAnalogClockTimer(Context context, AppWidgetManager appWidgetManager) {
			view = new AnalogClockWidgetView(context);

			this.appWidgetManager = appWidgetManager;

			remoteViews = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.widget_analog_clock);
			
			Intent intent = new Intent(context, IntroActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
			
			// Tapping the widget opens the app
			remoteViews.setOnClickPendingIntent(R.id.imageView1, pendingIntent);
			thisWidget = new ComponentName(context, AnalogClockWidget.class);
			
			Bitmap bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
		}

		public void run()
		{				
			// Each run draws into a new, fully transparent bitmap, so hands from the previous time
			// do not remain. The canvas built in the constructor is simply pointed at this bitmap.
			bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_4444); //setup our canvas size 
			canvas.setBitmap(bitmap);

			// onDraw reads this Calendar, so it must be set before draw.
			view.setTime(Calendar.getInstance());
			
			// Measure
			view.measure(bitmapSize, bitmapSize);

			// Layout
			view.layout(0, 0, bitmapSize, bitmapSize);

			// Render ImageView
			view.draw(canvas);

			remoteViews.setImageViewBitmap(R.id.imageView1, bitmap);
			
			appWidgetManager.updateAppWidget(thisWidget, remoteViews);
		}
	}
}
