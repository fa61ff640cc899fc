/*
 * Shows a selectable list of clock styles and saves the tapped one as a stored value. onCreateView
 * pairs each string in the clock_kind_array resource with a drawable chosen by its index and hands
 * the list to ClockKindAdapter. A tap stores the row position under the "clock_kind" key through
 * SharedDB and then asks the list to redraw.
 */
package com.callanix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.callanix.adapter.ClockKindAdapter;
import com.callanix.app.R;
import com.callanix.bean.ClockKind;
import com.callanix.util.SharedDB;

import java.util.ArrayList;

public class ClockKindFragment extends Fragment {

    private ListView mListView;
    private String[] clock_kind_array;
    private String image_src="clock_0";
    private ArrayList<ClockKind> mArrayList;
    private ClockKindAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clock_kind, container, false);
        mListView = (ListView) view.findViewById(R.id.listView);
        // The labels come from resources, so the row count follows the array's length, capped by
        // the switch below.
        clock_kind_array = getResources().getStringArray(R.array.clock_kind_array);
        mArrayList = new ArrayList<>();
        // Only indices 0 to 7 have a matching drawable. For an array of 10 strings, indices 8 and
        // 9 fall to the default branch and the list ends with 8 entries. Each entry keeps its
        // index as its first argument, so for the first eight rows the index matches the row
        // position.
        for (int i = 0; i < clock_kind_array.length;i++ ) {
            switch (i) {
                case 0:
                    mArrayList.add(new ClockKind(i, getResources().getDrawable(R.drawable.clock_0), clock_kind_array[i]));
                    break;
                case 1:
                    mArrayList.add(new ClockKind(i, getResources().getDrawable(R.drawable.clock_1), clock_kind_array[i]));
                    break;
                case 2:
                    mArrayList.add(new ClockKind(i, getResources().getDrawable(R.drawable.clock_2), clock_kind_array[i]));
                    break;
                case 3:
                    mArrayList.add(new ClockKind(i, getResources().getDrawable(R.drawable.clock_3), clock_kind_array[i]));
                    break;
                case 4:
                    mArrayList.add(new ClockKind(i, getResources().getDrawable(R.drawable.clock_4), clock_kind_array[i]));
                    break;
                case 5:
                    mArrayList.add(new ClockKind(i, getResources().getDrawable(R.drawable.clock_5), clock_kind_array[i]));
                    break;
                case 6:
                    mArrayList.add(new ClockKind(i, getResources().getDrawable(R.drawable.clock_6), clock_kind_array[i]));
                    break;
                case 7:
                    mArrayList.add(new ClockKind(i, getResources().getDrawable(R.drawable.clock_7), clock_kind_array[i]));
                    break;
                default:
                    break;
            }
        }
        mAdapter = new ClockKindAdapter(getActivity(),R.layout.item_clock_kind,mArrayList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The value stored is the row position, not the label, so reordering the string
                // array changes which style a saved number refers to.
                SharedDB.setValue(getContext(),"clock_kind",position);

                // Redraws the rows after the stored choice has changed.
                mAdapter.notifyDataSetChanged();
            }
        });
        return view;
    }
}
