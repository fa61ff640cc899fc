/*
 * Shows a screen of on/off preferences and a volume-key choice, each stored in SharedDB under its
 * own key. onCreate sets every checkbox from its stored value and loads the volume-key entries
 * from resources. Each click handler stores the inverted state and then flips its box, so the
 * display and the stored value change together. The volume-key dialog edits volumeKeyValue as
 * scratch state, and only its OK button writes that value to storage.
 */
package com.callanix.app;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;

import com.callanix.common.Common;
import com.callanix.util.SharedDB;

/** 고급 설정 */
public class AdvancedActivity extends AppCompatActivity {
    private CheckBox system_sound_check;
    private CheckBox noti_alarm_check;
    private CheckBox use24hour_check;
    private CheckBox clock_screen_check;
    private CheckBox connect_plug_check;
    private NotificationManager nm;
    /**
     * Starts as three empty entries and is replaced in onCreate by the resource array; the index
     * of the chosen entry is the value the dialog stores.
     */
    private String[] volumekey = {"", "", ""};
    /**
     * Index of the selected volume-key entry; it starts as the stored value but can differ from
     * storage while the dialog is open.
     */
    private int volumeKeyValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced);

        system_sound_check = (CheckBox) findViewById(R.id.system_sound_check);
        noti_alarm_check = (CheckBox) findViewById(R.id.noti_alarm_check);
        use24hour_check = (CheckBox) findViewById(R.id.use24hour_check);
        clock_screen_check = (CheckBox) findViewById(R.id.clock_screen_check);
        connect_plug_check = (CheckBox) findViewById(R.id.connect_plug_check);

        // When nothing is stored yet, the status-bar alarm and clock screen default to on and the
        // other three settings default to off.
        system_sound_check.setChecked(SharedDB.getBoolean(this, "is_system_sound", false));
        noti_alarm_check.setChecked(SharedDB.getBoolean(this, "is_noti_alarm", true));
        use24hour_check.setChecked(SharedDB.getBoolean(this, "is_use_24hour", false));
        clock_screen_check.setChecked(SharedDB.getBoolean(this, "is_clock_screen_on", true));
        connect_plug_check.setChecked(SharedDB.getBoolean(this, "is_connect_plug", false));
        volumekey = getResources().getStringArray(R.array.volume_button_setting_entries);
        // Defaults to 0, which is the first entry of volumekey.
        volumeKeyValue = SharedDB.getInt(this, "volume_key_value", 0);
        nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** 나가기 버튼 클릭 이벤트 */
    public void onClickOut(View v) {
        finish();
    }

    /** 시스템 소리 */
    public void onClickSystemSound(View v) {
        // The stored value and the new check state are both computed from the state before the
        // toggle. Storing must therefore come before setChecked, or the old value would be saved.
        // Example: the box is unchecked, so true is stored and the box becomes checked.
        SharedDB.setValue(this, "is_system_sound", !system_sound_check.isChecked());
        system_sound_check.setChecked(!system_sound_check.isChecked());
    }

    /** 상태표시줄에 알람 표시 */
    public void onClickNoitAlarm(View v) {
        SharedDB.setValue(this, "is_noti_alarm", !noti_alarm_check.isChecked());
        noti_alarm_check.setChecked(!noti_alarm_check.isChecked());

        // Runs after the preference is written, so any SharedDB read it makes sees the new value.
        Common.setNoticeAlarm(this);
    }

    /** 24시간제 사용 */
    public void onClickApm(View v) {
        SharedDB.setValue(this, "is_use_24hour", !use24hour_check.isChecked());
        use24hour_check.setChecked(!use24hour_check.isChecked());

        // Refreshes the status-bar notice just as the status-bar toggle does, and again only after
        // storing.
        Common.setNoticeAlarm(this);
    }

    /** 잠금화면 사용 */
    public void onClickClockScreen(View v) {
        SharedDB.setValue(this, "is_clock_screen_on", !clock_screen_check.isChecked());
        clock_screen_check.setChecked(!clock_screen_check.isChecked());
    }

    /** 충전 연결된 상태로 유지 */
    public void onClickConnectPlug(View v) {
        SharedDB.setValue(this, "is_connect_plug", !connect_plug_check.isChecked());
        connect_plug_check.setChecked(!connect_plug_check.isChecked());
    }

    /** 볼륨키 동작 설정 */
    public void onClickVolumeKey(View v) {
        // The list preselects volumeKeyValue, so reopening the dialog shows the current choice.
        new AlertDialog.Builder(this)
                .setTitle(getText(R.string.volume_button_dialog_title))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only confirming persists the entry picked in the list.
                        SharedDB.setValue(AdvancedActivity.this, "volume_key_value", volumeKeyValue);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel discards the pick by reloading the stored index, so the next
                        // opening preselects the saved entry.
                        volumeKeyValue = SharedDB.getInt(AdvancedActivity.this, "volume_key_value", 0);
                        dialog.dismiss();
                    }
                })
                .setSingleChoiceItems(volumekey, volumeKeyValue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Indices outside 0–2 leave volumeKeyValue unchanged. For example, tapping
                        // the third entry sets it to 2, which is saved only if OK is pressed.
                        switch (which) {
                            case 0:
                                volumeKeyValue = 0;
                                break;
                            case 1:
                                volumeKeyValue = 1;
                                break;
                            case 2:
                                volumeKeyValue = 2;
                                break;
                        }
                    }
                }).show();
    }
}
