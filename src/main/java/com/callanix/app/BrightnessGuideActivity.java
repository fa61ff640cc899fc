/*
 * Shows the brightness guide and, when it is closed by the button or by Back, stores
 * is_read_brightness_guide as true in SharedDB.
 */
package com.callanix.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.callanix.util.SharedDB;

public class BrightnessGuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brightness_guide);
	}
	
	public void onClickClose(View view){
		SharedDB.setValue(this, "is_read_brightness_guide", true);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		SharedDB.setValue(this, "is_read_brightness_guide", true);
		super.onBackPressed();
	}
	
}
