/*
 * Menu screen with four tappable rows that start AlarmActivity, SleepTimerActivity,
 * OClockSettingsActivity and AdvancedActivity. The host activity must implement
 * OnFinishActivityListener, because onAttach casts it to that type. The alarm and sleep-timer rows
 * call the listener's onFinish right after starting their activity. The other two rows only start
 * their activity.
 */
package com.callanix.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.callanix.app.AdvancedActivity;
import com.callanix.app.AlarmActivity;
import com.callanix.app.OClockSettingsActivity;
import com.callanix.app.R;
import com.callanix.app.SleepTimerActivity;
import com.callanix.listener.OnFinishActivityListener;

public class FunctionFragment extends Fragment {

    private RelativeLayout alarm_layout;
    private RelativeLayout sleep_timer_layout;
    private RelativeLayout oclock_layout;
    private RelativeLayout advanced_layout;
    /**
     * Set in onAttach, which runs before onCreateView, so the click handlers below can call it
     * without a null check.
     */
    OnFinishActivityListener mOnFinishActivityListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_function,container,false);

        alarm_layout = (RelativeLayout)view.findViewById(R.id.alarm_layout);
        sleep_timer_layout = (RelativeLayout)view.findViewById(R.id.sleep_timer_layout);
        oclock_layout = (RelativeLayout)view.findViewById(R.id.oclock_layout);
        advanced_layout = (RelativeLayout)view.findViewById(R.id.advanced_layout);

        alarm_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),AlarmActivity.class);
                startActivity(intent);

                // Called after startActivity, so the new screen has already been requested when
                // the host reacts to onFinish.
                mOnFinishActivityListener.onFinish();

            }
        });
        sleep_timer_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),SleepTimerActivity.class);
                startActivity(intent);

                mOnFinishActivityListener.onFinish();
            }
        });
        oclock_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the two rows above, this row and the advanced row do not call onFinish,
                // so the host is not told anything after the launch.
                Intent intent = new Intent(getActivity(),OClockSettingsActivity.class);
                startActivity(intent);
            }
        });
        advanced_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),AdvancedActivity.class);
                startActivity(intent);
            }
        });
        return view;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement OnFinishActivityListener fails here with a
        // ClassCastException at attach time rather than at the first click.
        mOnFinishActivityListener = (OnFinishActivityListener) context;
    }
}
