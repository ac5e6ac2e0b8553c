/*
 * Screen that lets the user toggle flags of one map object. It reads the object index, folder id
 * and current flag mask from the starting intent and feeds the mask into CameraFlagsAdapter. On a
 * tap, the adapter sends the new mask to the engine, and the screen then finishes with RESULT_OK.
 */
package com.norbetra.antiradar.preference.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import uz.radaraniqlovchi.azizbek.R;

public class PrefCameraFlagsActivity extends Activity {

    private ListView listView;
    private CameraFlagsAdapter adapter;

    private int folderId;
    private int objectIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_listview);
        listView = (ListView) findViewById(R.id.mainListView);
        listView.setBackgroundColor(getResources().getColor(R.color.dark_gray));
        Intent intent = getIntent();
        // Missing extras fall back to 0; for the mask this means every row starts unchecked.
        objectIndex = intent.getIntExtra("objectIndex", 0);
        folderId = intent.getIntExtra("folderId", 0);
        int currentFlags = intent.getIntExtra("currentFlags", 0);
        adapter = new CameraFlagsAdapter(this);
        listView.setAdapter(adapter);
        adapter.setFlags(currentFlags);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                listView.setSelection(i);
                // toggleFlag returns the toggled bit value, so the screen closes after a single
                // toggle unless that value is -1.
                int flags = adapter.toggleFlag(i, objectIndex, folderId);
                if (flags != -1) {
                    setResult(RESULT_OK);
                    onBackPressed();
                }
            }
        });
    }
}
