/*
 * Shows the week_array day names as a multiple-choice list, pre-checked from the "repeat" boolean
 * array the caller passes, and writes each tap back into that same array. Both the Out button
 * handler and Back put the edited array in the result with RESULT_OK, so the caller gets the
 * latest checks either way.
 */
package com.callanix.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lets the user check the repeat days and returns them as the "repeat" boolean[] extra, index i
 * being week_array[i].
 */
public class AlarmRepeatActivity extends AppCompatActivity {

    private ListView listView = null;
    private boolean[] repeat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repeat);

        // The caller must pass "repeat"; without it the loop below fails, and it must have no more
        // entries than week_array has rows.
        repeat = getIntent().getBooleanArrayExtra("repeat");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, getResources().getStringArray(R.array.week_array));
        listView = (ListView) findViewById(R.id.listView);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(adapter);
        // Row i starts checked exactly when repeat[i] is true, e.g. {true, false, ...} checks only
        // the first day.
        for (int i = 0; i < repeat.length; i++) {
            listView.setItemChecked(i, repeat[i]);
        }
        listView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Returns the received array edited in place, not a copy built from the list.
     */
    public void onClickOut(View view){
        Intent intent = new Intent();
        intent.putExtra("repeat", repeat);
        setResult(RESULT_OK, intent);
        finish();
    }

    AdapterView.OnItemClickListener onItemClickListener =  new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView parent, View v, int position, long id) {
            // The list has already toggled the row when this runs, so reading its state keeps
            // repeat in step with the check shown; tapping an unchecked row 2 sets repeat[2] to
            // true.
            repeat[position] = listView.isItemChecked(position);
        }
    };

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Back also returns RESULT_OK, so the checked days are kept.
        intent.putExtra("repeat", repeat);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
