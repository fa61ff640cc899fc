/*
 * Lists the audio tracks in the device's external media store as "artist - title" rows and lets
 * the user pick one as the ring sound, previewing it on the alarm stream. onAttach must run first.
 * It takes the host as OnSelectSoundListener, whose getSelectItem is read during the query to find
 * the row already chosen. It also registers this fragment on AlarmRingMusicActivity, so the host
 * can clear the check through disabledMusicCheck. A tap records the row, restarts playback with
 * the chosen URI and reports a map describing the track to the listener. stop releases the single
 * MediaPlayer, playMusic rebuilds it, and onDestroy releases it.
 */
package com.callanix.fragment;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.callanix.app.AlarmRingMusicActivity;
import com.callanix.app.R;
import com.callanix.listener.OnDisbledMusicCheckListener;
import com.callanix.listener.OnSelectSoundListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicFragment extends Fragment implements OnDisbledMusicCheckListener {

    private MediaPlayer mp = new MediaPlayer();
    private ListView listView;
    private ArrayAdapter<String> adapter;
    /**
     * Holds the row index as a decimal string. Null or empty means no row is chosen, and every
     * reader checks both before calling parseInt.
     */
    private String checkPosition;
    private AudioManager am;
    private int volume;
    private OnSelectSoundListener mOnSelectSoundListener;
    /**
     * These three maps are keyed by list row and filled in getMusicList, so a click position looks
     * up the same track that produced that row's label.
     */
    private HashMap<Integer,String> music_artists = new HashMap<>();
    private HashMap<Integer,String> music_title = new HashMap<>();
    private HashMap<Integer,String> music_uri = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_music, container, false);

        // Reads the current alarm-stream volume and writes the same value back with flags 0, so no
        // volume panel is shown.
        am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        volume= am.getStreamVolume(AudioManager.STREAM_ALARM);
        am.setStreamVolume(AudioManager.STREAM_ALARM, volume, 0);

        listView = (ListView) view.findViewById(R.id.listView);
        // getMusicList runs here and may set checkPosition, which is why the restore check below
        // comes after the adapter is built.
        adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_single_choice,getMusicList());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(musicOnItemClickListener);
        if(checkPosition!=null&&!checkPosition.equals(""))
            listView.setItemChecked(Integer.parseInt(checkPosition), true);
        return view;
    }

    AdapterView.OnItemClickListener musicOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            checkPosition = position+"";

            Map<String,String> map = new HashMap<String, String>();
            map.put("artist",music_artists.get(position));
            map.put("title",music_title.get(position));
            map.put("uri",music_uri.get(position));
            // "1" marks the choice as coming from the music list. RingFragment sends "0" under the
            // same key.
            map.put("ring_music","1");

            // stop releases the previous player and sets it to null, so playMusic builds a fresh
            // MediaPlayer on every tap.
            stop();
            playMusic(music_uri.get(position));

            // The selection is reported even when playMusic fails, because its exceptions are
            // caught and only printed.
            mOnSelectSoundListener.onSelectItem(map);

        }
    };

    public List<String> getMusicList(){
        List<String> musicList = new ArrayList<>();
        String [] projection = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
        };

        Cursor cursor = getActivity().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                null);
        // With no cursor the list is empty and no row gets checked.
        if(cursor==null){
            return musicList;
        }
        if(cursor.moveToFirst()){
            int row = 0;
            int idColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int artistColumn= cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int titleColumn=cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            do{
                String name= cursor.getString(artistColumn)+" - "+ cursor.getString(titleColumn);

                music_artists.put(row,cursor.getString(artistColumn));
                music_title.put(row,cursor.getString(titleColumn));
                music_uri.put(row, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + cursor.getString(idColumn));

                if((MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + cursor.getString(idColumn)).equals(mOnSelectSoundListener.getSelectItem())){
                    checkPosition = row+"";
                }
                musicList.add(name);
                row++;
            }while(cursor.moveToNext());

        }
        cursor.close();
        return musicList;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mOnSelectSoundListener = (OnSelectSoundListener) context;
        ((AlarmRingMusicActivity)context).mOnDisbledMusicCheckListener = this;
    }

    @Override
    public void disabledMusicCheck() {
        stop();

        if(checkPosition!=null&&!checkPosition.equals("")){
            listView.setItemChecked(Integer.parseInt(checkPosition), false);
            adapter.notifyDataSetChanged();
        }
    }

    public void playMusic(String music_uri) {
        try {
            if(mp == null){
                mp = new MediaPlayer();
            }
            //重置
            mp.reset();
            mp.setAudioStreamType(AudioManager.STREAM_ALARM);
            // Both channels are given the alarm stream's current volume as read from AudioManager.
            mp.setVolume(am.getStreamVolume(AudioManager.STREAM_ALARM),am.getStreamVolume(AudioManager.STREAM_ALARM));
            //设置路径
            mp.setDataSource(getActivity(), Uri.parse(music_uri));
            //准备
            mp.prepare();
            //开始播放
            mp.start();
        } catch (Exception e) {
            // If the URI cannot be loaded or prepared, the error is printed and swallowed and
            // nothing plays.
            e.printStackTrace();
        }
    }
    public void stop() {
        if (mp != null) {
            //停止播放mp3
            mp.stop();
            //释放资源
            mp.release();
            mp = null;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player when the fragment is destroyed, so playback does not outlive the
        // screen.
        stop();
    }
}
