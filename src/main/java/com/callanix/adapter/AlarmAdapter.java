/*
 * Renders each Alarm as a list row and lets the row switch its alarm on or off or delete it,
 * keeping the scheduled alarm, the ALARM table and the in-memory list in step. getView reuses
 * inflated rows through ViewHolder tags. It colours the row white when the alarm is enabled and
 * dark gray when not, and formats the time and repeat days through setTimeApm and getWeek. The
 * icon area cancels the alarm, recomputes its time, reschedules only when switching on, flips the
 * flag in the list and writes the flag and time to the database. The delete area asks for
 * confirmation first, then cancels the alarm, deletes the row and removes it from the list.
 */
package com.callanix.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callanix.app.R;
import com.callanix.bean.Alarm;
import com.callanix.common.Common;
import com.callanix.util.DBUtil;
import com.callanix.util.SharedDB;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class AlarmAdapter extends ArrayAdapter<Alarm> {

    private Context mContext;
    /**
     * Held by reference, so the removals and flag changes made in the click handlers change the
     * caller's list too.
     */
    private List<Alarm> mItems;
    private LayoutInflater mInflater;
    /**
     * Day labels indexed by position in the repeat string; getWeek reads week_array[i] for each
     * '1' found at index i.
     */
    private String[] week_array;

    public AlarmAdapter(Context context, int textId, List<Alarm> mItems) {
        super(context, textId, mItems);
        this.mContext = context;
        this.mItems = mItems;
        this.mInflater = LayoutInflater.from(context);
        this.week_array = context.getResources().getStringArray(R.array.week_array);
    }

    /**
     * Caches a row's child views in the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    class ViewHolder {
        private LinearLayout mIconLayout;
        private LinearLayout mDeleteLayout;
        private ImageView mIcon;
        private ImageView mDeleteIcon;
        private TextView mTimeView;
        private TextView mRepeatView;
        private TextView mMemoView;
        private TextView mApmView;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Alarm getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they shift after a delete instead of following the alarm's
        // own id.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        View mView = view;
        final ViewHolder mViewHolder;

        // A new row is inflated only when the list offers no recycled view; otherwise the holder
        // stored in the tag is reused.
        if (mView == null) {

            mViewHolder = new ViewHolder();
            mView = mInflater.inflate(R.layout.item_alarm, null);

            mViewHolder.mIconLayout = (LinearLayout) mView.findViewById(R.id.alarm_icon_layout);
            mViewHolder.mDeleteLayout = (LinearLayout) mView.findViewById(R.id.alarm_delete_layout);
            mViewHolder.mIcon = (ImageView) mView.findViewById(R.id.alarm_icon);
            mViewHolder.mDeleteIcon = (ImageView) mView.findViewById(R.id.alarm_delete);
            mViewHolder.mTimeView = (TextView) mView.findViewById(R.id.alarm_time);
            mViewHolder.mRepeatView = (TextView) mView.findViewById(R.id.alarm_repeat);
            mViewHolder.mMemoView = (TextView) mView.findViewById(R.id.alarm_message);
            mViewHolder.mApmView = (TextView) mView.findViewById(R.id.alarm_apm);

            mView.setTag(mViewHolder);

        } else {
            mViewHolder = (ViewHolder) mView.getTag();
        }

        final Alarm alarm = mItems.get(position);

        // Icon and colours are set on every bind, because a recycled view may still show another
        // alarm's enabled or disabled state.
        if (alarm.isBtnClicked()) {
            mViewHolder.mIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_alarm_on_white_24dp));
            mViewHolder.mIcon.setColorFilter(Color.WHITE);
            mViewHolder.mDeleteIcon.setColorFilter(Color.WHITE);
            mViewHolder.mTimeView.setTextColor(Color.WHITE);
            mViewHolder.mRepeatView.setTextColor(Color.WHITE);
            mViewHolder.mMemoView.setTextColor(Color.WHITE);
            mViewHolder.mApmView.setTextColor(Color.WHITE);
        } else {
            mViewHolder.mIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_alarm_off_white_24dp));
            mViewHolder.mIcon.setColorFilter(Color.DKGRAY);
            mViewHolder.mDeleteIcon.setColorFilter(Color.DKGRAY);
            mViewHolder.mTimeView.setTextColor(Color.DKGRAY);
            mViewHolder.mRepeatView.setTextColor(Color.DKGRAY);
            mViewHolder.mMemoView.setTextColor(Color.DKGRAY);
            mViewHolder.mApmView.setTextColor(Color.DKGRAY);
        }

        // The hour is parsed to an int for the 12-hour conversion, while the minute is passed on
        // as the stored string.
        setTimeApm(mViewHolder.mTimeView, mViewHolder.mApmView, Integer.parseInt(alarm.getHour()), alarm.getMinute());

        String mWeek = getWeek(alarm.getRepeat());

        // The repeat line is hidden when getWeek returned the "none" text, which happens when the
        // repeat string has no '1'.
        if (mWeek.equals(mContext.getText(R.string.none))) {
            mViewHolder.mRepeatView.setVisibility(View.GONE);
        } else {
            mViewHolder.mRepeatView.setText(mWeek);
            mViewHolder.mRepeatView.setVisibility(View.VISIBLE);
        }

        // A memo that is the literal text "null" is treated the same as an empty memo and hidden.
        if (alarm.getMemo().equals("null") || alarm.getMemo().equals("")) {
            mViewHolder.mMemoView.setText(alarm.getMemo());
            mViewHolder.mMemoView.setVisibility(View.GONE);
        } else {
            mViewHolder.mMemoView.setText(alarm.getMemo());
            mViewHolder.mMemoView.setVisibility(View.VISIBLE);
        }

        mViewHolder.mIconLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //先关闭已设置的闹钟
                Common.cancelAlarm(mContext, alarm.getId());

                // The repeat string is turned into a value for getAlarmTime through the Common
                // helpers. The time is computed before the branch so the reschedule and the
                // database write use the same value.
                int mRepeat = Common.getRepeat(Common.stringToBoolean(alarm.getRepeat()));

                long mAlarmTime = Common.getAlarmTime(
                        Integer.parseInt(alarm.getHour()),
                        Integer.parseInt(alarm.getMinute()),
                        mRepeat);

                // The flag is read before it is flipped below. An enabled alarm is dimmed and left
                // cancelled; a disabled one is brightened and scheduled again with mAlarmTime.
                if (mItems.get(position).isBtnClicked()) {
                    mViewHolder.mIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_alarm_off_white_24dp));
                    mViewHolder.mIcon.setColorFilter(Color.DKGRAY);
                    mViewHolder.mDeleteIcon.setColorFilter(Color.DKGRAY);
                    mViewHolder.mTimeView.setTextColor(Color.DKGRAY);
                    mViewHolder.mRepeatView.setTextColor(Color.DKGRAY);
                    mViewHolder.mMemoView.setTextColor(Color.DKGRAY);
                } else {
                    mViewHolder.mIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_alarm_on_white_24dp));
                    mViewHolder.mIcon.setColorFilter(Color.WHITE);
                    mViewHolder.mDeleteIcon.setColorFilter(Color.WHITE);
                    mViewHolder.mTimeView.setTextColor(Color.WHITE);
                    mViewHolder.mRepeatView.setTextColor(Color.WHITE);
                    mViewHolder.mMemoView.setTextColor(Color.WHITE);

                    //重新开启闹钟
                    Common.setAlarmAction(mContext, alarm.getId(), mAlarmTime);
                }
                // The flag is flipped after the views change, and notifyDataSetChanged then
                // rebinds every row from the new flag.
                boolean mIsBtnClicked = !mItems.get(position).isBtnClicked();
                mItems.get(position).setIsBtnClicked(mIsBtnClicked);

                //更新数据库
                HashMap<String, String> mHashMap = new HashMap<>();
                mHashMap.put("a_id", String.valueOf(alarm.getId()));
                // Enabled is stored as the text "true" or "false", and the recomputed time is
                // stored even when the alarm is being switched off.
                mHashMap.put("a_enabled", String.valueOf(mIsBtnClicked));
                mHashMap.put("a_time", String.valueOf(mAlarmTime));

                // Each #name# placeholder in the statement is matched to the map key of the same
                // name.
                DBUtil
                        .getInstance(mContext)
                        .update("UPDATE ALARM SET A_ENABLED = #a_enabled#,A_TIME = #a_time#WHERE A_ID = #a_id#", mHashMap);

                notifyDataSetChanged();
            }
        });

        mViewHolder.mDeleteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is not cancelable, so only OK or Cancel closes it, and Cancel does
                // nothing.
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
                mBuilder.setCancelable(false)
                        .setPositiveButton(mContext.getText(android.R.string.ok).toString(), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // On OK the scheduled alarm is cancelled first, then the database
                                // row is deleted, then the item is removed from the list and the
                                // view refreshed.
                                Common.cancelAlarm(mContext, alarm.getId());

                                HashMap<String, String> mHashMap = new HashMap<>();
                                mHashMap.put("a_id", String.valueOf(alarm.getId()));

                                DBUtil
                                        .getInstance(mContext)
                                        .delete("DELETE FROM ALARM WHERE A_ID = #a_id#", mHashMap);

                                mItems.remove(position);
                                notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton(mContext.getText(android.R.string.cancel).toString(), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setTitle(mContext.getText(R.string.delete))
                        .setMessage(mContext.getText(R.string.delete_alarm));
                mBuilder.create().show();
            }
        });
        return mView;
    }

    /**
     * Reads the 24-hour setting from SharedDB key "is_use_24hour", defaulting to false, so 12-hour
     * display is used when the key was never saved.
     */
    private void setTimeApm(TextView time, TextView apm, int hour, String minute) {
        int mHour;

        if (SharedDB.getBoolean(mContext, "is_use_24hour", false)) {

            apm.setVisibility(View.GONE);
            mHour = hour;
        } else {

            // For example, hour 0 shows as 12, 13 shows as 1 and 12 stays 12. The AM/PM label uses
            // the original hour, so 12 gives PM and 0 gives AM.
            mHour = hour > 12 ? hour - 12 : hour == 0 ? hour + 12 : hour;

            apm.setText(hour > 11 ? DateUtils.getAMPMString(Calendar.PM) : DateUtils.getAMPMString(Calendar.AM));
            apm.setVisibility(View.VISIBLE);
        }
        // The displayed hour is zero-padded to two digits, e.g. 1 becomes "01", and the minute
        // string is appended unchanged.
        time.setText(new StringBuilder()
                .append(mHour < 10 ? "0" + mHour : mHour)
                .append(":")
                .append(minute));
    }

    /**
     * Builds a comma-separated list of day labels from a repeat string of '0' and '1' characters,
     * one character per entry in week_array.
     */
    private String getWeek(String repeat) {

        StringBuffer mBuffer = new StringBuffer();

        int number = 0;
        for (int i = 0; i < repeat.length(); ++i) {

            if (repeat.charAt(i) == '1') {
                mBuffer.append(week_array[i] + ", ");
                ++number;
            }
        }
        // Zero '1's give the "none" text and seven give "every_day"; otherwise the trailing ", "
        // is cut from the last comma. For example, "1010000" yields week_array[0] + ", " +
        // week_array[2].
        if (number == 0) {

            mBuffer = new StringBuffer();
            mBuffer.append(mContext.getText(R.string.none).toString());
        } else if (number == 7) {

            mBuffer = new StringBuffer();
            mBuffer.append(mContext.getText(R.string.every_day).toString());
        } else {
            mBuffer.delete(mBuffer.lastIndexOf(","), mBuffer.length());
        }

        return mBuffer.toString();
    }
}
