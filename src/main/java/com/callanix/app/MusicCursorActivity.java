/*
 * Lets the user pick tracks from the device's external audio library, plays each pick as a
 * preview, and saves the picks as MUSIC rows. getMusicList runs once from onCreate and fills four
 * maps keyed by list position, and the click listener and onClickOut later read those maps, so the
 * positions in selected must match them. Checking a row stops any playing track and plays the new
 * one, while unchecking only stops playback. stop releases the single MediaPlayer field and sets
 * it to null, and playMusic creates a new one when it finds null.
 */
package com.callanix.app;

import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.callanix.util.DBUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MusicCursorActivity extends AppCompatActivity {
    /**
     * Both key and value are the position of a checked row, so selected.get(i) is i again; the map
     * is saved and restored across rotation under "music_id".
     */
    private HashMap<Integer,Integer> selected = new HashMap<Integer, Integer>();
    /**
     * These four maps share the row index that getMusicList assigns, counting from 0 in cursor
     * order.
     */
    private HashMap<Integer,String> music_artists = new HashMap<Integer, String>();
    private HashMap<Integer,String> music_title = new HashMap<Integer, String>();
    private HashMap<Integer,String> music_uri = new HashMap<Integer, String>();
    private HashMap<Integer,String> music_duration = new HashMap<Integer, String>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private MediaPlayer mp = new MediaPlayer();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_cursor);
        // The list restores its checks after a rotation, so the selection that matches them comes
        // back too.
        if (savedInstanceState != null) {
            selected = (HashMap<Integer, Integer>) savedInstanceState.getSerializable("music_id");
        }

        listView = (ListView) findViewById(R.id.music_list);
        // getMusicList must run before the adapter is built, since it fills the maps that the
        // click listener reads by position.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, getMusicList());
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(musicOnItemClickListener);
    }

    public List<String> getMusicList(){

        List<String> strList = new ArrayList<String>();
        int index=0;
        String[] proj = {MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION};
        // Queries the external audio collection with no selection and no sort order, so rows come
        // in the provider's default order; a null cursor yields an empty list.
        Cursor audioCursor =   getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null,null);
        if (audioCursor == null) {
            return strList;
        }
        if (audioCursor.moveToFirst()) {
            int idColumn = audioCursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int artistColumn = audioCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int titleColumn = audioCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int durationColumn = audioCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            do {

                String name = audioCursor.getString(artistColumn)+" - "+audioCursor.getString(titleColumn);
                music_artists.put(index,audioCursor.getString(artistColumn));
                music_title.put(index,audioCursor.getString(titleColumn));
                // Appends the row _ID to the collection URI, so id 42 becomes the external audio
                // URI followed by "/42", which playMusic parses back into a Uri.
                music_uri.put(index,MediaStore.Audio.Media.EXTERNAL_CONTENT_URI+ "/" + audioCursor.getString(idColumn));
                music_duration.put(index,audioCursor.getString(durationColumn));
                strList.add(name);
                index++;
            } while (audioCursor.moveToNext());
        }
        audioCursor.close();
        return strList;
    }

    public void onClickOut(View v){

        // Stopping first keeps the preview from playing on after the screen closes.
        stop();
        // One MUSIC row is inserted per checked position, in HashMap key order rather than list
        // order; the keys put into m_music match the #name# markers in the statement.
        for(int i : selected.keySet()){
            HashMap<String,String> m_music = new HashMap<String, String>();
            m_music.put("m_artist",music_artists.get(selected.get(i)));
            m_music.put("m_title",music_title.get(selected.get(i)));
            m_music.put("m_uri",music_uri.get(selected.get(i)));
            m_music.put("m_duration",music_duration.get(selected.get(i)));
            DBUtil.getInstance(this).insert("INSERT INTO MUSIC (M_ARTIST,M_TITLE,M_URI,M_DURATION) VALUES (#m_artist#,#m_title#,#m_uri#,#m_duration#)",m_music);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        stop();
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("music_id", selected);
    }

    @Override
    protected void onDestroy() {
        // A rotation or a finish from outside skips the buttons, so the track is stopped here too.
        stop();
        super.onDestroy();
    }

    AdapterView.OnItemClickListener musicOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // An unchecked position is recorded and its track replaces whatever was playing;
            // tapping a checked row removes it and stops playback even if another row's track is
            // the one playing.
            if(!selected.containsKey(position)) {

                selected.put(position, position);
                stop();
                playMusic(music_uri.get(selected.get(position)));
            }else{
                selected.remove(position);
                stop();
            }

        }
    };

    /**
     * The player is reset, pointed at the content URI and prepared synchronously before start; any
     * exception is printed and nothing plays.
     */
    public void playMusic(String music_uri){
        try {
            if(mp == null){
                mp = new MediaPlayer();
            }
            mp.reset();
            mp.setDataSource(this , Uri.parse(music_uri));
            mp.prepare();
            mp.start();
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Release and null the player so the next playMusic builds a fresh one; the null check makes
     * repeated calls, such as from a button and then onDestroy, do nothing.
     */
    public void stop(){
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
    }
}
