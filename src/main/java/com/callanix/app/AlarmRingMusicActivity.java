/*
 * Offers a ringtone tab and a music tab in a ViewPager and keeps the current pick as title and
 * uri, starting from the "title" and "uri" extras. Through OnSelectSoundListener, getSelectItem
 * hands out the current uri and onSelectItem records a new pick and asks the other tab, through
 * the listener field it set, to clear its check. Leaving by the Out button or by Back puts the
 * current pick in the result with RESULT_OK.
 */
package com.callanix.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.callanix.adapter.PagerAdapter;
import com.callanix.fragment.MusicFragment;
import com.callanix.fragment.RingFragment;
import com.callanix.listener.OnDisbledMusicCheckListener;
import com.callanix.listener.OnDisbledRingCheckListener;
import com.callanix.listener.OnSelectSoundListener;
import com.callanix.view.CustomViewPager;

import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Picks the alarm sound from the ringtones tab or the music tab, and returns its "title" and
 * "uri".
 */
public class AlarmRingMusicActivity extends AppCompatActivity implements OnSelectSoundListener {

    /** Set by the fragments when they attach, so a pick in one tab clears the other's check. */
    public OnDisbledMusicCheckListener mOnDisbledMusicCheckListener;
    public OnDisbledRingCheckListener mOnDisbledRingCheckListener;
    private String title;
    private String uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ring_music);

        // Either extra may be absent, so title and uri can stay null until a pick is made.
        title = getIntent().getStringExtra("title");
        uri = getIntent().getStringExtra("uri");

        // Fragments are added in the same order as the tabs below, ringtones at 0 and music at 1,
        // so tab index and page index agree.
        List<Fragment> fragments = new Vector<Fragment>();
        fragments.add(Fragment.instantiate(this, RingFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, MusicFragment.class.getName()));

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(getText(R.string.ringtone).toString()));
        tabLayout.addTab(tabLayout.newTab().setText(getText(R.string.music).toString()));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager(), fragments));
        // The two listeners link both ways: swiping a page selects its tab, and selecting a tab
        // moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    @Override
    public String getSelectItem() {
        return uri;
    }

    @Override
    public void onSelectItem(Map<String, String> map) {
        // The map carries "title", "uri" and "ring_music"; the pick replaces both values before
        // the other tab is told to clear.
        title = map.get("title");
        uri = map.get("uri");
        // "ring_music" is "1" for a music pick and "0" for a ringtone pick.
        if ("1".equals(map.get("ring_music"))) {
            // Both listener fields must have been set by the fragments before any pick, since
            // whichever branch runs calls its field directly.
            mOnDisbledRingCheckListener.disabledRingCheck();
        } else {
            mOnDisbledMusicCheckListener.disabledMusicCheck();
        }
    }

    public void onClickOut(View view) {
        setSound();
        finish();
    }

    @Override
    public void onBackPressed() {
        setSound();
        super.onBackPressed();
    }

    /**
     * Only sets the result; onClickOut finishes explicitly, while onBackPressed lets the
     * superclass finish.
     */
    private void setSound() {
        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("uri", uri);
        setResult(RESULT_OK, intent);
    }
}
