/*
 * Presents the auto-off choices from a string array resource as a single-choice list and keeps the
 * index of the tapped row. The list opens on the index passed in the "auto_off" extra. Both the
 * out button and Back return that index as RESULT_OK under the same "auto_off" key. The caller
 * therefore gets a result whichever way the screen is left, even when nothing was tapped.
 */
package com.callanix.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class AlarmAutoOffActivity extends AppCompatActivity {

    private ListView listView = null;
    private String[] auto_off_array;
    /**
     * Index into auto_off_array of the current choice. It stays 0 when the extra is absent,
     * because the field's initial value is the fallback passed to getIntExtra.
     */
    private int auto_off;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_off);

        auto_off_array = getResources().getStringArray(R.array.auto_off_array);
        auto_off = getIntent().getIntExtra("auto_off", auto_off);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, auto_off_array);
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        // Marks the caller's current value so the list opens with it selected.
        listView.setItemChecked(auto_off, true);
        listView.setOnItemClickListener(onItemClickListener);
    }

    public void onClickOut(View view){
        Intent intent = new Intent();
        intent.putExtra("auto_off", auto_off);
        setResult(RESULT_OK, intent);
        finish();
    }

    AdapterView.OnItemClickListener onItemClickListener =  new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView parent, View v, int position, long id) {
            // Only records the position; nothing is returned until onClickOut or Back.
            auto_off = position;
        }
    };

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("auto_off", auto_off);
        setResult(RESULT_OK, intent);
        // The result is set before super.onBackPressed finishes the activity, so the caller still
        // receives it.
        super.onBackPressed();
    }
}
