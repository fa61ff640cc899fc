/*
 * Shows the music saved in the database, rebuilding the adapter from Common.getMusicDBList in
 * every onResume so tracks added in MusicCursorActivity appear on return. The list and the empty
 * layout are shown one at a time.
 */
package com.callanix.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.callanix.adapter.MusicDBAdapter;
import com.callanix.bean.MusicDB;
import com.callanix.common.Common;

import java.util.ArrayList;

public class MusicDBActivity extends AppCompatActivity {
    private ListView listView;
    private LinearLayout emptyLayout;
    private ArrayList<MusicDB> arrayList;
    private MusicDBAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_db);

        listView = (ListView) findViewById(R.id.music_list);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener lets the adapter switch to the empty layout when it reports its list has
        // become empty while the screen is open.
        adapter = new MusicDBAdapter(this,R.layout.item_music_db, Common.getMusicDBList(this), new MusicDBAdapter.EmptyMusicListener() {
            @Override
            public void onEmpty() {
                listView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        });
        listView.setAdapter(adapter);
        // Visibility is decided afresh from the new count on each resume, since an earlier onEmpty
        // may have hidden the list.
        if(adapter.getCount()<=0){

            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }else{
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    public void onClickOut(View v){
        finish();
    }

    public void onClickAdd(View v){
        Intent intent = new Intent(this,MusicCursorActivity.class);
        startActivity(intent);
    }

}
