/*
 * Settings for the hourly alert: four on/off options and 24 hour buttons, each saved to SharedDB
 * as soon as it is tapped. onCreate loads the stored values with their defaults and draws each
 * hour button pressed for on or normal for off; onClick flips one hour and saves it. A banner ad
 * is loaded at the end of onCreate.
 */
package com.callanix.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.callanix.util.SharedDB;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class OClockSettingsActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Index i is the hour 0 to 23, matching both the view ids "oclock_0" to "oclock_23" and the
     * preference keys of the same names.
     */
    private Button[] mBtn = new Button[24];
    private Boolean[] oclock_real_value = new Boolean[24];
    private AdView mAdView;
    private AdRequest adRequest;
    private CheckBox o_clock_check;
    private CheckBox sound_check;
    private CheckBox vibrate_check;
    private CheckBox popup_check;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oclock_settingis);

        o_clock_check = (CheckBox) findViewById(R.id.o_clock_check);
        sound_check = (CheckBox) findViewById(R.id.sound_check);
        vibrate_check = (CheckBox) findViewById(R.id.vibrate_check);
        popup_check = (CheckBox) findViewById(R.id.popup_check);

        // The default for each option is the box's checked state from the layout, so an option
        // never saved keeps the layout's setting.
        o_clock_check.setChecked(SharedDB.getBoolean(this,"o_clock_enable",o_clock_check.isChecked()));
        sound_check.setChecked(SharedDB.getBoolean(this,"o_clock_sound",sound_check.isChecked()));
        vibrate_check.setChecked(SharedDB.getBoolean(this,"o_clock_vib",vibrate_check.isChecked()));
        popup_check.setChecked(SharedDB.getBoolean(this,"o_clock_popup",popup_check.isChecked()));

        for(int i=0;i<24;i++){

            // 6시~17시는 기본값이 켜짐
            if(i!=6 && i!=7 && i!=8 && i!=9 && i!=10 && i!=11 && i!=12 && i != 13 && i != 14 && i!=15 && i != 16 && i!=17){
                // Hours outside 6 to 17 default to off when never saved.
                oclock_real_value[i] = SharedDB.getBoolean(this,"oclock_"+i,false);
            }else{
                oclock_real_value[i] = SharedDB.getBoolean(this,"oclock_"+i,true);
            }

            // The id is looked up by name at run time, so the layout must define all 24 "oclock_N"
            // ids.
            int resId = getResources().getIdentifier("oclock_"+i, "id", getPackageName());
            mBtn[i] =  (Button) findViewById(resId);
            mBtn[i].setOnClickListener(this);

            if(oclock_real_value[i]){
                mBtn[i].setBackgroundResource(R.drawable.btn_default_pressed_holo_dark);
            }else{
                mBtn[i].setBackgroundResource(R.drawable.btn_default_normal_holo_dark);
            }
        }
        setAdMob();
    }

    public void onClickOut(View v){
        finish();
    }

    public void onClickOClock(View v){
        // Inverts the box and stores the new state under "o_clock_enable"; the three handlers
        // below do the same for their own keys.
        if(o_clock_check.isChecked()){
            o_clock_check.setChecked(false);
        }else{
            o_clock_check.setChecked(true);
        }
        SharedDB.setValue(this,"o_clock_enable",o_clock_check.isChecked());
    }

    public void onClickSound(View v){
        if(sound_check.isChecked()){
            sound_check.setChecked(false);
        }else{
            sound_check.setChecked(true);
        }
        SharedDB.setValue(this,"o_clock_sound",sound_check.isChecked());
    }

    public void onClickVibrate(View v){
        if(vibrate_check.isChecked()){
            vibrate_check.setChecked(false);
        }else{
            vibrate_check.setChecked(true);
        }
        SharedDB.setValue(this,"o_clock_vib",vibrate_check.isChecked());
    }

    public void onClickPopup(View v){
        if(popup_check.isChecked()){
            popup_check.setChecked(false);
        }else{
            popup_check.setChecked(true);
        }
        SharedDB.setValue(this,"o_clock_popup",popup_check.isChecked());
    }

    @Override
    public void onClick(View v) {
        // Finds the tapped button by identity; the background is swapped before the value flips,
        // so the pressed drawable always shows an on hour.
        for(int j=0;j<24;j++){
            if(v == mBtn[j]){

                if(oclock_real_value[j]){
                    mBtn[j].setBackgroundResource(R.drawable.btn_default_normal_holo_dark);
                }else{
                    mBtn[j].setBackgroundResource(R.drawable.btn_default_pressed_holo_dark);
                }

                oclock_real_value[j] = !oclock_real_value[j];
                SharedDB.setValue(this,"oclock_"+j,oclock_real_value[j]);
                break;
            }
        }
    }

    private void setAdMob(){
        mAdView = (AdView) findViewById(R.id.adView);
        mAdView.setVisibility(View.VISIBLE);
        // A default request with no targeting options.
        adRequest= new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }
}
