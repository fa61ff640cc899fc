/*
 * Presents the snooze choices from the snooze_duration_entries array as a single-choice list and
 * keeps the index of the tapped row. The list opens on the index passed in the "snooze" extra.
 * Both the out button and Back return that index as RESULT_OK under the same key. AlarmSetActivity
 * starts it with request code 103 and uses the index to look up the same array.
 */
package com.callanix.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class AlarmSnoozeActivity extends AppCompatActivity {

    private ListView listView = null;
    private String[] snooze_array = new String[0];
    /**
     * Index of the current choice. It is 0 when the extra is absent, since the field's initial
     * value is the fallback.
     */
    private int snooze;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snooze);

        snooze_array = getResources().getStringArray(R.array.snooze_duration_entries);
        snooze = getIntent().getIntExtra("snooze", snooze);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, snooze_array);
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        // Marks the caller's current value so the list opens with it selected.
        listView.setItemChecked(snooze, true);
        listView.setOnItemClickListener(onItemClickListener);
    }

    public void onClickOut(View view){
        Intent intent = new Intent();
        intent.putExtra("snooze", snooze);
        setResult(RESULT_OK, intent);
        finish();
    }

    AdapterView.OnItemClickListener onItemClickListener =  new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView parent, View v, int position, long id) {
            // Only records the position; nothing is returned until onClickOut or Back.
            snooze = position;
        }
    };

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("snooze", snooze);
        // The result is set before super.onBackPressed finishes the activity, so it reaches the
        // caller.
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
