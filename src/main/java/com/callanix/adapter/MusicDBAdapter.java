/*
 * Lists saved music entries as "artist - title" rows, each with a clear control that deletes the
 * entry from the MUSIC table and from the shared list. After each delete the adapter refreshes,
 * and once no items remain it calls the EmptyMusicListener given at construction so the owner can
 * react.
 */
package com.callanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callanix.app.R;
import com.callanix.bean.MusicDB;
import com.callanix.util.DBUtil;

import java.util.HashMap;
import java.util.List;

public class MusicDBAdapter extends ArrayAdapter<MusicDB> {

    private Context mContext;
    private List<MusicDB> mItems;
    private LayoutInflater mInflater;
    /**
     * Called without a null check when the list empties, so a listener must be supplied.
     */
    private EmptyMusicListener mEmptyMusicListener;

    public MusicDBAdapter(Context context, int textId, List<MusicDB> mItems, EmptyMusicListener mEmptyMusicListener) {
        super(context, textId, mItems);
        this.mContext = context;
        this.mItems = mItems;
        this.mInflater = LayoutInflater.from(context);
        this.mEmptyMusicListener = mEmptyMusicListener;
    }

    class ViewHolder {
        private TextView mTextView;
        private LinearLayout mLinearLayout;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public MusicDB getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they shift after each delete.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        View mView = view;
        final ViewHolder mViewHolder;

        // A new row is inflated only when no recycled view is offered; otherwise the holder in the
        // tag is reused.
        if (mView == null) {

            mViewHolder = new ViewHolder();
            mView = mInflater.inflate(R.layout.item_music_db, null);

            mViewHolder.mLinearLayout = (LinearLayout) mView.findViewById(R.id.clear);
            mViewHolder.mTextView = (TextView) mView.findViewById(R.id.item_name);

            mView.setTag(mViewHolder);

        } else {
            mViewHolder = (ViewHolder) mView.getTag();
        }

        final MusicDB mMusicDB = mItems.get(position);
        mViewHolder.mTextView.setText(mMusicDB.getArtist() + " - " + mMusicDB.getTitle());

        // The handler is set again on each bind so it captures this row's current entry and
        // position.
        mViewHolder.mLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                //从数据库删除该音乐
                HashMap<String, String> mHashMap = new HashMap<>();
                // The #m_id# placeholder is filled from the map key of the same name.
                mHashMap.put("m_id", String.valueOf(mMusicDB.getId()));

                DBUtil
                        .getInstance(mContext)
                        .delete("DELETE FROM MUSIC WHERE M_ID = #m_id#", mHashMap);

                // The item is removed from the list that is also held by the owner, and then the
                // rows are refreshed.
                mItems.remove(position);
                notifyDataSetChanged();

                // Checked after the removal, so the listener fires on the delete that empties the
                // list.
                if (getCount() <= 0)
                    mEmptyMusicListener.onEmpty();
            }
        });
        return mView;
    }

    /**
     * Lets the owner react when the last music entry has been deleted.
     */
    public interface EmptyMusicListener {
        void onEmpty();
    }
}
