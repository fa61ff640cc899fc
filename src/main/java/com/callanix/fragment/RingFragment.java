/*
 * Lists the system ringtones by title and lets the user pick one as the ring sound, previewing it
 * on the alarm stream. onAttach must run first. The host serves as OnSelectSoundListener, and its
 * current selection is matched against each ringtone URI to restore the check. The fragment also
 * registers itself on AlarmRingMusicActivity so the host can call disabledRingCheck. A tap stores
 * the row, plays the chosen ringtone and reports its title, its URI and a ring_music flag of "0"
 * to the listener.
 */
package com.callanix.fragment;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.callanix.app.AlarmRingMusicActivity;
import com.callanix.app.R;
import com.callanix.listener.OnDisbledRingCheckListener;
import com.callanix.listener.OnSelectSoundListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RingFragment extends Fragment implements OnDisbledRingCheckListener {

    private ArrayAdapter<String> adapter;
    private ListView listView;
    private MediaPlayer mp = new MediaPlayer();
    /**
     * Holds the row index as a decimal string. Null or empty means nothing is checked.
     */
    private String checkPosition;
    private AudioManager am;
    private int volume;
    private OnSelectSoundListener mOnSelectSoundListener;
    /**
     * Keyed by list row, so a click position maps back to the ringtone behind each label.
     */
    private HashMap<Integer,String> ring_title = new HashMap<>();
    private HashMap<Integer,String> ring_uri = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_ring, container, false);
        am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        volume= am.getStreamVolume(AudioManager.STREAM_ALARM);
        am.setStreamVolume(AudioManager.STREAM_ALARM, volume, 0);
        listView = (ListView) view.findViewById(R.id.listView);
        // getRingtones fills checkPosition during this call, before the restore check below.
        adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_single_choice,getRingtones());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(ringOnItemClickListener);
        if(checkPosition!=null&&!checkPosition.equals(""))
            listView.setItemChecked(Integer.parseInt(checkPosition), true);
        return view;
    }

    AdapterView.OnItemClickListener ringOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            checkPosition = position+"";

            Map<String,String> map = new HashMap<String, String>();
            map.put("title",ring_title.get(position));
            map.put("uri",ring_uri.get(position));
            // "0" tells the listener the choice came from the ringtone list. The music list sends
            // "1".
            map.put("ring_music","0");

            // Releases the current player first, so playMusic creates a new one for this ringtone.
            stop();
            playMusic(ring_uri.get(position));

            mOnSelectSoundListener.onSelectItem(map);

        }
    };

    /**
     * Walks RingtoneManager's ringtone cursor, with the counter i tracking the cursor position.
     * For three ringtones, rows 0, 1 and 2 get their titles and URIs from positions 0, 1 and 2.
     * Returns null rather than an empty list when the manager gives no cursor.
     */
    public List<String> getRingtones() {
        int i = 0;
        List<String> ringtones = new ArrayList<>();
        RingtoneManager manager = new RingtoneManager(getActivity());
        manager.setType(RingtoneManager.TYPE_RINGTONE);        //设置获得系统响铃列表
        Cursor cursor = manager.getCursor();
        if (cursor == null) {
            return null;
        }
        //若遍历完指针还没指向末端则表示还有铃声则将其添加到列表中
        while (cursor.moveToNext()) {
            String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);      //取得铃声标题
            // getRingtoneUri takes the cursor position, so i and that position must stay in step
            // for the maps to line up with the labels.
            Uri uri_ring = manager.getRingtoneUri(cursor.getPosition());            //取得铃声uri
            ring_title.put(i,title);
            ring_uri.put(i,uri_ring+"");
            if(uri_ring.toString().equals(mOnSelectSoundListener.getSelectItem())){
                checkPosition = i+"";
            }
            ringtones.add(title);                                                   //存储标题
            i++;
        }
        cursor.close();                                                             //释放资源
        return ringtones;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mOnSelectSoundListener = (OnSelectSoundListener) context;
        ((AlarmRingMusicActivity)context).mOnDisbledRingCheckListener = this;
    }

    @Override
    public void disabledRingCheck() {
        // Stops the preview and unchecks the row, but keeps checkPosition itself.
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
            mp.setVolume(am.getStreamVolume(AudioManager.STREAM_ALARM),am.getStreamVolume(AudioManager.STREAM_ALARM));
            //设置路径
            mp.setDataSource(getActivity(), Uri.parse(music_uri));
            //准备
            mp.prepare();
            //开始播放
            mp.start();
        } catch (Exception e) {
            // If the URI cannot be played, the error is printed and swallowed and nothing plays.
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
        // Frees the player when the fragment is destroyed.
        stop();
    }
}
