/*
 * Shows each ClockKind as an image and name row, and highlights the row whose position equals the
 * saved "clock_kind" preference. Rows are recycled through ViewHolder tags.
 */
package com.callanix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callanix.app.R;
import com.callanix.bean.ClockKind;
import com.callanix.util.SharedDB;

import java.util.List;

public class ClockKindAdapter extends ArrayAdapter<ClockKind> {

    private Context mContext;
    private List<ClockKind> mItems;
    private LayoutInflater mInflater;

    public ClockKindAdapter(Context context, int textId, List<ClockKind> mItems) {

        super(context, textId, mItems);
        this.mContext = context;
        this.mItems = mItems;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Caches the row's child views in the row's tag so recycled rows skip the findViewById
     * lookups.
     */
    class ViewHolder {
        private ImageView mImageView;
        private TextView mTextView;
        private RelativeLayout mLayout;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ClockKind getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so the saved preference is compared against positions rather
        // than anything stored in ClockKind.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        View mView = view;
        ViewHolder mViewHolder;

        // A new row is inflated only when no recycled view is offered.
        if (mView == null) {
            mViewHolder = new ViewHolder();
            mView = mInflater.inflate(R.layout.item_clock_kind, null);

            mViewHolder.mLayout = (RelativeLayout) mView.findViewById(R.id.layout);
            mViewHolder.mImageView = (ImageView) mView.findViewById(R.id.item_image);
            mViewHolder.mTextView = (TextView) mView.findViewById(R.id.item_name);

            mView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) mView.getTag();
        }

        ClockKind mClockKind = mItems.get(position);

        mViewHolder.mImageView.setImageDrawable(mClockKind.getImage());
        mViewHolder.mTextView.setText(mClockKind.getName());

        // The stored int is compared with the position. With no saved value the default 1
        // highlights the second row. The black else branch resets recycled rows that were
        // highlighted before.
        if (SharedDB.getInt(mContext, "clock_kind", 1) == position) {
            mViewHolder.mLayout.setBackgroundColor(Color.parseColor("#66c1d4"));
        } else {
            mViewHolder.mLayout.setBackgroundColor(Color.BLACK);
        }
        return mView;
    }
}
