/*
 * Screen for choosing a limit value for one map object. Object index, folder id and current limit
 * come from the intent. The adapter marks the current value and sends a different one to the
 * engine on a tap, after which the activity finishes with RESULT_OK. Tapping the value that is
 * already marked leaves the screen open.
 */
package com.norbetra.antiradar.preference.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import uz.radaraniqlovchi.azizbek.R;

public class PrefCameraLimitActivity extends Activity {

    private ListView listView;
    private CameraLimitAdapter adapter;

    private int folderId;
    private int objectIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_listview);
        listView = (ListView) findViewById(R.id.mainListView);
        listView.setBackgroundColor(getResources().getColor(R.color.dark_gray));
        Intent intent = getIntent();
        objectIndex = intent.getIntExtra("objectIndex", 0);
        folderId = intent.getIntExtra("folderId", 0);
        // Defaults to 0 when absent, so no row is checked unless the array holds 0.
        int currentLimit = intent.getIntExtra("currentLimit", 0);
        adapter = new CameraLimitAdapter(this);
        listView.setAdapter(adapter);
        adapter.setSelectedLimit(currentLimit);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                listView.setSelection(i);
                // A result of -1 from setLimit means the value did not change.
                int type = adapter.setLimit(i, objectIndex, folderId);
                if (type != -1) {
                    setResult(Activity.RESULT_OK);
                    onBackPressed();
                }
            }
        });
    }
}
