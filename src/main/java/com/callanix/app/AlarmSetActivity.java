/*
 * Edits one alarm: a new one when mode is 0, otherwise the ALARM row loaded by a_id. onCreate
 * reads the extras, then init_layout binds views, records the alarm stream volume and runs
 * insert_mode or update_mode to fill the fields that the save and update handlers later write
 * back. Repeat days, ringtone, snooze and auto-off are picked in child activities started with
 * request codes 101 to 104, and their results are merged in onActivityResult. The volume bar
 * changes the real alarm stream while editing, so out, save, update and onDestroy restore the
 * volume captured at startup.
 */
package com.callanix.app;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.callanix.common.Common;
import com.callanix.util.DBUtil;
import com.callanix.util.Dlog;
import com.callanix.util.SharedDB;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.HashMap;

public class AlarmSetActivity extends AppCompatActivity {

    private TextView alarm_time, alarm_apm, repeat_sub, ring_sub, snooze_sub, auto_off_sub;
    private EditText memo;
    private Button mSave;
    private CheckBox alarm_enabled_check, vibrate_check;
    private SeekBar mVolumeBar;
    private LinearLayout mUpdate;

    private Calendar calendar;
    private AudioManager audioManager;
    private MediaPlayer mp = new MediaPlayer();
    private String[] week_array, snooze_array, auto_off_array;
    /**
     * One flag per weekday slot, matched by index to week_array. The whole array is replaced by
     * the one from the repeat screen or from the stored row.
     */
    private boolean[] repeat = {false, false, false, false, false, false, false};
    /**
     * snooze and auto_off are indexes into snooze_array and auto_off_array. repeat_value is
     * derived from repeat by Common.getRepeat. a_id is the row being edited and defaults to 1 when
     * the extra is missing.
     */
    private int hour, minute, snooze, auto_off, repeat_value, a_id;
    /**
     * resetVolume is the alarm stream volume at startup, restored by setResetVolume. nMax is the
     * stream maximum, used as the seek bar range and as the starting volume for new alarms. mode 0
     * means insert; any other value means update.
     */
    private int resetVolume, nMax, volume, mode=0;
    /**
     * Trigger time from Common.getAlarmTime, recomputed on every save or update.
     */
    private long time;
    private String ring_uri, ring_title, apm;

    // 광고
    private AdRequest adRequest;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_set);

        // mode stays 0 (insert) when the extra is absent, since the field's initial value is the
        // fallback.
        mode = getIntent().getIntExtra("mode", mode);
        a_id = getIntent().getIntExtra("a_id", 1);

        // The current clock time seeds new alarms; update_mode overwrites hour and minute with the
        // stored values.
        calendar = Calendar.getInstance();
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        // These arrays must be loaded before init_layout, because update_mode and getWeekSub index
        // into them.
        week_array = getResources().getStringArray(R.array.week_array);
        snooze_array = getResources().getStringArray(R.array.snooze_duration_entries);
        auto_off_array = getResources().getStringArray(R.array.auto_off_array);

        init_layout();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init_layout() {
        mVolumeBar = (SeekBar) findViewById(R.id.volume);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Read before insert_mode or update_mode changes the stream, so it holds the user's own
        // level to restore later.
        resetVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        nMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        alarm_time = (TextView) findViewById(R.id.alarm_time);
        alarm_apm = (TextView) findViewById(R.id.alarm_apm);
        repeat_sub = (TextView) findViewById(R.id.repeat_sub);
        ring_sub = (TextView) findViewById(R.id.ring_sub);
        snooze_sub = (TextView) findViewById(R.id.snooze_sub);
        auto_off_sub = (TextView) findViewById(R.id.auto_off_sub);
        memo = (EditText) findViewById(R.id.memo);
        alarm_enabled_check = (CheckBox) findViewById(R.id.alarm_enabled_check);
        vibrate_check = (CheckBox) findViewById(R.id.vibrate_check);

        mUpdate = (LinearLayout) findViewById(R.id.mUpdate);
        mSave = (Button) findViewById(R.id.mSave);

        if(mode == 0){
            mSave.setVisibility(View.VISIBLE);
            mUpdate.setVisibility(View.GONE);
            insert_mode();
        }else{
            mSave.setVisibility(View.GONE);
            mUpdate.setVisibility(View.VISIBLE);
            update_mode();
        }

        setAdMob();

        // Runs after the mode branch, so in update mode it shows the stored time rather than the
        // clock time.
        setTime(hour, minute);
    }

    /**
     * Shows the time as 24-hour or as 12-hour with an AM/PM label, depending on the is_use_24hour
     * preference. The hour parameter shadows the field, so converting it leaves the stored 24-hour
     * value unchanged. For example, 0:05 shows 12:05 AM, 13:30 shows 01:30 PM, and 12:00 stays 12
     * with PM.
     */
    private void setTime(int hour, int minute){
        if(SharedDB.getBoolean(this, "is_use_24hour", false)){
            alarm_apm.setVisibility(View.GONE);
        }else{
            apm = hour>11 ? DateUtils.getAMPMString(Calendar.PM) : DateUtils.getAMPMString(Calendar.AM);
            if(hour > 12){
                hour = hour - 12;
            }else if(hour == 0){
                hour = 12;
            }
            alarm_apm.setText(apm);
            alarm_apm.setVisibility(View.VISIBLE);
        }
        // Zero-pads both parts to two digits, so 7 and 5 become "07:05".
        alarm_time.setText(((hour < 10) ? "0" + hour : hour) + ":" + ((minute < 10) ? "0" + minute : minute));
    }

    // 초기모드
    private void insert_mode() {
        // New alarms start at the maximum alarm volume with no repeat days and the device default
        // ringtone. Snooze and auto-off show "none" while their indexes stay 0.
        setVolume(nMax);
        repeat_sub.setText(getWeekSub(repeat));

        // Concatenating with "" turns a null Uri into the text "null", which is why the check
        // below compares against "null" as well.
        ring_uri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE)+"";
        if (ring_uri != null && !ring_uri.equals("null") && !ring_uri.equals("")) {
            // If no title is found, the "none" label is shown but ring_uri keeps the default URI.
            ring_title = getUriTitle(ring_uri);
            if(ring_title == null){
                ring_title = getText(R.string.none).toString();
            }
        }else{
            ring_title = getText(R.string.none).toString();
        }
        ring_sub.setText(ring_title);

        snooze_sub.setText(getText(R.string.none).toString());
        auto_off_sub.setText(getText(R.string.none).toString());
    }

    // 수정모드
    private void update_mode() {
        // Loads the row for a_id and copies each column into fields and widgets. Numeric columns
        // go through Integer.parseInt or Long.parseLong, so each must hold a number.
        HashMap<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("a_id", String.valueOf(a_id));
        HashMap<String, String> resMap = DBUtil.getInstance(this).queryForObject("SELECT * FROM ALARM WHERE A_ID = #a_id#", parameterMap);

        hour = Integer.parseInt(resMap.get("A_HOUR"));
        minute = Integer.parseInt(resMap.get("A_MINUTE"));
        alarm_enabled_check.setChecked(Boolean.parseBoolean(resMap.get("A_ENABLED")));

        // The stored repeat text is decoded by Common.stringToBoolean. repeat_value is recomputed
        // from it rather than read from A_REPEAT_VALUE.
        repeat = Common.stringToBoolean(resMap.get("A_REPEAT"));
        repeat_value = Common.getRepeat(repeat);
        time = Long.parseLong(resMap.get("A_TIME"));
        repeat_sub.setText(getWeekSub(repeat));

        ring_uri = resMap.get("A_RING_URI");
        if (ring_uri != null && !ring_uri.equals("null") && !ring_uri.equals("")) {
            ring_title = getUriTitle(ring_uri);
            if(ring_title == null){
                ring_title = getText(R.string.none).toString();
            }
        }else{
            ring_title = getText(R.string.none).toString();
        }

        ring_sub.setText(ring_title);

        volume = Integer.parseInt(resMap.get("A_VOLUME"));
        // Applies the stored level to the alarm stream at once; setVolume reads back what the
        // stream actually took.
        setVolume(volume);

        vibrate_check.setChecked(Boolean.parseBoolean(resMap.get("A_VIBRATE")));

        snooze = Integer.parseInt(resMap.get("A_SNOOZE"));
        // The stored indexes pick labels directly, so they must lie within the array sizes.
        snooze_sub.setText(snooze_array[snooze]);

        auto_off = Integer.parseInt(resMap.get("A_AUTO_OFF"));
        auto_off_sub.setText(auto_off_array[auto_off]);

        memo.setText(resMap.get("A_MEMO"));
    }

    /**
     * Leaves without saving, restoring the user's alarm volume first.
     */
    public void onClickOut(View view){
        setResetVolume();
        finish();
    }

    public void onClickSetTime(View view){
        // Uses the same 24-hour preference as setTime and opens on the current hour and minute
        // fields.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, timeSetListener, hour, minute, SharedDB.getBoolean(this, "is_use_24hour", false));
        timePickerDialog.setTitle("");
        timePickerDialog.show();
    }

    public void onClickAlarmEnabled(View view){
        // Tapping the row toggles its checkbox.
        alarm_enabled_check.setChecked(!alarm_enabled_check.isChecked());
    }

    public void onClickRepeat(View view){
        Intent intent = new Intent(this, AlarmRepeatActivity.class);
        intent.putExtra("repeat", repeat);
        // Request codes 101 to 104 used by these handlers must match the cases in
        // onActivityResult.
        startActivityForResult(intent, 101);
    }

    public void onClickRing(View view){
        Intent intent = new Intent(this, AlarmRingMusicActivity.class);
        intent.putExtra("title", ring_title);
        intent.putExtra("uri", ring_uri);
    	startActivityForResult(intent, 102);
    }
    
    public void onClickVibrate(View view) {
    	vibrate_check.setChecked(!vibrate_check.isChecked());
    }

    public void onClickSnooze(View view){
        Intent intent = new Intent(this, AlarmSnoozeActivity.class);
        intent.putExtra("snooze", snooze);
        startActivityForResult(intent, 103);
    }

    public void onClickOffTime(View view){
        Intent intent = new Intent(this, AlarmAutoOffActivity.class);
        intent.putExtra("auto_off", auto_off);
        startActivityForResult(intent, 104);
    }

    ///////////////////////////////////////////////
    //			저장 시작
    ///////////////////////////////////////////////
    public void onClickSave(View view){
    	// Builds named values for the #name# placeholders of the INSERT. Hours and minutes are
    	// stored as zero-padded text and booleans as "true" or "false", which update_mode reads
    	// back with parseInt and parseBoolean. The SMS columns are written empty.
    	HashMap<String, String> parameterMap = new HashMap<String, String>();
    	
    	parameterMap.put("a_enabled", String.valueOf(alarm_enabled_check.isChecked()));
        parameterMap.put("a_hour", ((hour < 10) ? "0" + hour : hour + ""));
        parameterMap.put("a_minute", (minute < 10) ? "0" + minute : minute + "");

        // The trigger time is computed from the chosen time and repeat days when saving, not when
        // they are picked.
        time = Common.getAlarmTime(hour, minute, repeat_value);
    	parameterMap.put("a_time",  String.valueOf(time));

    	parameterMap.put("a_repeat", Common.booleanToString(repeat));
    	parameterMap.put("a_repeat_value", String.valueOf(repeat_value));
    	parameterMap.put("a_auto_off", String.valueOf(auto_off));
    	parameterMap.put("a_snooze",  String.valueOf(snooze));

    	// String.valueOf turns a null ring_uri into "null", which update_mode treats as no
    	// ringtone.
    	parameterMap.put("a_ring_uri",  String.valueOf(ring_uri));
    	parameterMap.put("a_volume", String.valueOf(volume));
    	parameterMap.put("a_vibrate", String.valueOf(vibrate_check.isChecked()));
    	parameterMap.put("a_memo", memo.getText().toString());

    	parameterMap.put("a_sms_enabled", "");
    	parameterMap.put("a_sms_phone_no", "");
    	parameterMap.put("a_sms_contents", "");

        // Puts the user's volume back; the alarm's own level is kept in the volume field and
        // saved.
        setResetVolume();
        DBUtil.getInstance(this).insert("INSERT INTO ALARM (A_ENABLED,A_HOUR,A_MINUTE,A_REPEAT,A_REPEAT_VALUE,A_TIME,A_AUTO_OFF,A_SNOOZE,A_RING_URI,A_VOLUME,A_VIBRATE,A_MEMO,A_SMS_ENABLED,A_SMS_PHONE_NO,A_SMS_CONTENTS) VALUES (#a_enabled#,#a_hour#,#a_minute#,#a_repeat#,#a_repeat_value#,#a_time#,#a_auto_off#,#a_snooze#,#a_ring_uri#,#a_volume#,#a_vibrate#,#a_memo#,#a_sms_enabled#,#a_sms_phone_no#,#a_sms_contents#)", parameterMap);

        // 인서트된 a_id 얻기
        HashMap<String, String> resMap = DBUtil.getInstance(this).queryForObject("SELECT MAX(A_ID) AS A_ID FROM ALARM", parameterMap);

        // The new row's id is taken as the highest A_ID. It is parsed and used as the id the alarm
        // is scheduled under, so it must match the inserted row.
        if(alarm_enabled_check.isChecked()){
            Common.setAlarmAction(this, Integer.parseInt(resMap.get("A_ID")), time);
        }

        finish();
    }
    ///////////////////////////////////////////////
    //			저장 끝
    ///////////////////////////////////////////////
    public void onClickDelete(View view){
        // Deletes the row and cancels any alarm scheduled under the same id. The volume is
        // restored later by onDestroy.
        HashMap<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("a_id", String.valueOf(a_id));
        DBUtil.getInstance(this).delete("DELETE FROM ALARM WHERE A_ID = #a_id#", parameterMap);

        Common.cancelAlarm(this, a_id);

        finish();
    }

    ///////////////////////////////////////////////
    //			수정 시작
    ///////////////////////////////////////////////
    public void onClickUpdate(View view){
        // Builds the same values as onClickSave plus a_id, applied as an UPDATE through DBUtil's
        // insert method.
        HashMap<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("a_id", String.valueOf(a_id));
        parameterMap.put("a_enabled", String.valueOf(alarm_enabled_check.isChecked()));
        Dlog.d("hour update : "+hour);
        parameterMap.put("a_hour", ((hour<10)?"0"+hour:hour+""));
        parameterMap.put("a_minute", (minute<10)?"0"+minute:minute+"");

        time = Common.getAlarmTime(hour, minute, repeat_value);
        parameterMap.put("a_time",  String.valueOf(time));

        parameterMap.put("a_repeat", Common.booleanToString(repeat));
        parameterMap.put("a_repeat_value", String.valueOf(repeat_value));
        parameterMap.put("a_auto_off", String.valueOf(auto_off));
        parameterMap.put("a_snooze",  String.valueOf(snooze));

        parameterMap.put("a_ring_uri",  String.valueOf(ring_uri));
        parameterMap.put("a_volume", String.valueOf(volume));
        parameterMap.put("a_vibrate", String.valueOf(vibrate_check.isChecked()));
        parameterMap.put("a_memo", memo.getText().toString());

        parameterMap.put("a_sms_enabled", "");
        parameterMap.put("a_sms_phone_no", "");
        parameterMap.put("a_sms_contents", "");

        setResetVolume();
        DBUtil.getInstance(this).insert("UPDATE ALARM SET A_ENABLED = #a_enabled#,A_HOUR = #a_hour#,A_MINUTE = #a_minute#,A_REPEAT = #a_repeat#,A_REPEAT_VALUE = #a_repeat_value#,A_TIME = #a_time#,A_AUTO_OFF = #a_auto_off#,A_SNOOZE = #a_snooze#,A_RING_URI = #a_ring_uri#,A_VOLUME = #a_volume#,A_VIBRATE = #a_vibrate#,A_MEMO = #a_memo#,A_SMS_ENABLED = #a_sms_enabled#,A_SMS_PHONE_NO = #a_sms_phone_no#,A_SMS_CONTENTS = #a_sms_contents#WHERE A_ID = #a_id#", parameterMap);

        // The old schedule is cancelled first, so a disabled or retimed alarm no longer fires at
        // its previous time. It is registered again only when enabled.
        Common.cancelAlarm(this, a_id);

        if(alarm_enabled_check.isChecked()){
            Common.setAlarmAction(this, a_id, time);
        }

        finish();
    }
    ///////////////////////////////////////////////
    //			수정 끝
    ///////////////////////////////////////////////

    @Override
    protected void onDestroy() {
        // Restores the volume for exits that skip the buttons, such as Back. After a save this
        // just sets the same level again.
        setResetVolume();
        mp.release();
        super.onDestroy();
    }

    /**
     * Sets the alarm stream, then reads it back so volume holds the level the system accepted. The
     * bar's range is the stream maximum. The listener writes every move straight to the stream so
     * the user hears the level, and it is attached again on each call.
     */
    private void setVolume(int vol){
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, vol, 0);
        volume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);

        mVolumeBar.setMax(nMax);
        mVolumeBar.setProgress(volume);
        mVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, progress, 0);
                volume = progress;
                Dlog.d("progress : " + volume);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each case applies its result only on RESULT_OK. The snooze and auto-off screens return
        // OK from both their out button and Back.
        switch (requestCode) {
            case 101: // 반복
                if (resultCode == RESULT_OK) {
                    repeat = data.getBooleanArrayExtra("repeat");
                    repeat_value = Common.getRepeat(repeat);
                    repeat_sub.setText(getWeekSub(repeat));
                }
                break;
            case 102: // 사운드
                if (resultCode == RESULT_OK) {
                    ring_title = data.getStringExtra("title");
                    ring_uri = data.getStringExtra("uri");
                    // An empty title leaves the old label shown even though ring_uri was replaced.
                    if (ring_title != null && !ring_title.equals("")) {
                        ring_sub.setText(ring_title);
                    }
                }
                break;
            case 103: // 스누즈
                if (resultCode == RESULT_OK) {
                    snooze = data.getIntExtra("snooze", snooze);
                    // The returned index selects the label directly from snooze_array.
                    snooze_sub.setText(snooze_array[snooze]);
                }
                break;
            case 104: // 자동해제
                if (resultCode == RESULT_OK) {
                    auto_off = data.getIntExtra("auto_off", auto_off);
                    auto_off_sub.setText(auto_off_array[auto_off]);
                }
                break;
        }
    }

    /**
     * Joins the names of the set days with ", " and trims the trailing separator. No days gives
     * the "none" label and all seven give the "every day" label. For example, flags at indexes 1
     * and 3 give week_array[1] + ", " + week_array[3].
     */
    private String getWeekSub(boolean[] week){
        StringBuffer sub = new StringBuffer();

        int cnt = 0;
        for(int i = 0; i < week.length; i++){
            if(week[i]){
                sub.append(week_array[i] + ", ");
                cnt++;
            }
        }

        if(cnt == 0){
            sub = new StringBuffer();
            sub.append(getText(R.string.none).toString());
        }else if(cnt == 7){
            sub = new StringBuffer();
            sub.append(getText(R.string.every_day).toString());
        }else{
            // Cuts from the last comma to the end, dropping the final ", ".
            sub.delete(sub.lastIndexOf(","), sub.length());
        }

        return sub.toString();
    }

    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
            // Stores 24-hour values whatever the display mode; setTime converts them only for
            // display.
            hour = hourOfDay;
            minute = minuteOfHour;
            setTime(hour, minute);
        }
    };

    /**
     * Finds a title for a URI string. It first searches external audio, rebuilding each track's
     * content URI from its _id, then searches the system ringtones. Matching is exact string
     * equality, and it returns null when neither source matches.
     */
    private String getUriTitle(String uri){
        String title =null;
        String _id = "_id";
        String _title = "title";
        String[] projection = new String[]{_id, _title};
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        if(cursor != null){
            int columnIndexID = cursor.getColumnIndex(_id);
            int columnIndexTitle = cursor.getColumnIndex(_title);
            while(cursor.moveToNext()){
                String trackUri =MediaStore.Audio.Media.EXTERNAL_CONTENT_URI+"/"+cursor.getString(columnIndexID);
                if(trackUri.equals(uri)){
                    title = cursor.getString(columnIndexTitle);
                    break;
                }
            }
            cursor.close();
        }

        if(title == null){
            RingtoneManager ringtoneManager = new RingtoneManager(this);
            ringtoneManager.setType(RingtoneManager.TYPE_RINGTONE);
            cursor = ringtoneManager.getCursor();

            if(cursor != null) {
                while (cursor.moveToNext()){
                    String ringtoneTitle = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                    if(ringtoneManager.getRingtoneUri(cursor.getPosition()).toString().equals(uri)){
                        title = ringtoneTitle;
                        break;
                    }
                }
            }
        }

        return  title;
    }

    private void setResetVolume(){
        // Skips the call when audioManager has not been set yet by init_layout.
        if(audioManager != null){
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, resetVolume, 0);
        }
    }

    /**
     * Shows the banner view and loads a default ad request into it.
     */
    private void setAdMob(){
        mAdView = (AdView) findViewById(R.id.adView);
        mAdView.setVisibility(View.VISIBLE);
        adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }
}
