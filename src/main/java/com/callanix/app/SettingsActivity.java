/*
 * Settings screen with two tabs, function and clock theme, each backed by a fragment in a
 * CustomViewPager, plus a banner ad. Tab taps move the pager and page swipes move the tab
 * indicator, keeping the two in step. It implements OnFinishActivityListener so whoever holds it
 * as that listener can close the screen through onFinish.
 */
package com.callanix.app;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.callanix.adapter.PagerAdapter;
import com.callanix.fragment.ClockKindFragment;
import com.callanix.fragment.FunctionFragment;
import com.callanix.listener.OnFinishActivityListener;
import com.callanix.view.CustomViewPager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;
import java.util.Vector;

public class SettingsActivity extends AppCompatActivity implements OnFinishActivityListener {
    private List<Fragment> fragments;
    private TabLayout tabLayout;
    private PagerAdapter mPagerAdapter;
    private CustomViewPager mViewPager;
    private AdView mAdView;
    private AdRequest adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setAdMob();

        // Fragment order must match tab order: index 0 is the function tab and index 1 the clock
        // theme tab.
        fragments = new Vector<Fragment>();

        fragments.add(Fragment.instantiate(this, FunctionFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, ClockKindFragment.class.getName()));

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(getText(R.string.function).toString()));
        tabLayout.addTab(tabLayout.newTab().setText(getText(R.string.clock_theme).toString()));
        // Tabs share the full width of the bar.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        initViewPager();

    }


    private void initViewPager(){
        mPagerAdapter = new PagerAdapter(getSupportFragmentManager(),fragments);
        mViewPager = (CustomViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(mPagerAdapter);
        // Page swipes update the tab indicator; the listener below moves the pager when a tab is
        // tapped.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    public void onClickOut(View v){
        finish();
    }

    @Override
    public void onFinish() {
        finish();
    }

    private void setAdMob(){

        // Same banner setup as in OClockSettingsActivity, with a default request.
        mAdView = (AdView) findViewById(R.id.adView);
        mAdView.setVisibility(View.VISIBLE);
        adRequest= new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }
}
