/*
 * Lists stored alarms and opens AlarmSetActivity either to add an alarm (mode 0) or to edit one
 * (mode 1 with the alarm id). onResume rebuilds the adapter from Common.getAlarmDBList each time
 * the screen returns, so changes made elsewhere appear, and it switches between the list and an
 * empty-state layout. It also reloads a banner ad and an interstitial ad; leaving the screen shows
 * the interstitial one time in three.
 */
package com.callanix.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.callanix.adapter.AlarmAdapter;
import com.callanix.bean.Alarm;
import com.callanix.common.Common;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

/** 알람 목록 */
public class AlarmActivity extends AppCompatActivity {
    private ListView listView;
    private AlarmAdapter adapter;
    private LinearLayout emptyLayout;

    private InterstitialAd interstitial;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);

        listView = (ListView) findViewById(R.id.alarm_list);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Built on every resume rather than in onCreate, so the list re-reads the alarm store
        // after returning from AlarmSetActivity.
        adapter = new AlarmAdapter(this, R.layout.item_music_db, Common.getAlarmDBList(this));

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(alarmOnItemClickListener);

        // With no alarms, the list is hidden and the empty layout is shown in its place.
        if (adapter.getCount() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }

        // Runs on each resume, so every return creates a new interstitial and requests fresh ads.
        setAdMob();
    }

    /** 리스트 항목 클릭 이벤트 */
    AdapterView.OnItemClickListener alarmOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            Alarm alarm = (Alarm)parent.getItemAtPosition(position);

            Intent i = new Intent(AlarmActivity.this, AlarmSetActivity.class);
            // The id names the alarm to edit and mode 1 marks an edit, while onClickAdd sends mode
            // 0 without an id.
            i.putExtra("a_id", alarm.getId());
            i.putExtra("mode", 1);
            startActivity(i);
        }
    };

    /** 나가기 버튼 클릭 이벤트 */
    public void onClickOut(View v) {
        Random random = new Random();
        // nextInt(3) yields 0–2, so nAd is 1–3 and equals 3 about one time in three.
        int nAd = random.nextInt(3) + 1;

        if (nAd == 3) {
            // Called before finish so the ad appears as the screen closes; if the ad has not
            // loaded yet, nothing is shown.
            displayInterstitial();
        }

        finish();
    }

    /** 백키 이벤트 */
    @Override
    public void onBackPressed() {
        Random random = new Random();
        int nAd = random.nextInt(3) + 1;

        if (nAd == 3) {
            displayInterstitial();
        }

        // Uses the same one-in-three draw as onClickOut, then the default back handling closes the
        // activity.
        super.onBackPressed();
    }

    /** 알람 추가 버튼 클릭 이벤트 */
    public void onClickAdd(View v) {
        Intent i = new Intent(this, AlarmSetActivity.class);
        i.putExtra("mode", 0);
        startActivity(i);
    }

    /** 애드몹 설정 */
    private void setAdMob() {
        //Interstitial
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);

        mAdView = (AdView) findViewById(R.id.adView);
        mAdView.setVisibility(View.VISIBLE);
        AdRequest adViewRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adViewRequest);
    }

    /** Interstitial */
    public void displayInterstitial() {
        // The null check covers calls made before setAdMob has run, and isLoaded keeps show from
        // running before the ad request completes.
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        }
    }
}
