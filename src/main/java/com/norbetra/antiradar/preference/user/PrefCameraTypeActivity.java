/*
 * Screen for picking the camera type of one map object. It passes the intent's object index,
 * folder id and current type to CameraTypeAdapter, plus the backshot marker that decides whether
 * the engine gets the shifted code. A tap on a different type writes it and finishes with
 * RESULT_OK; a tap on the current type does nothing.
 */
package com.norbetra.antiradar.preference.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import uz.radaraniqlovchi.azizbek.R;

public class PrefCameraTypeActivity extends Activity {

    private ListView listView;
    private CameraTypeAdapter adapter;

    private int folderId;
    private int objectIndex;
    private int isBackshot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_listview);
        listView = (ListView) findViewById(R.id.mainListView);
        listView.setBackgroundColor(getResources().getColor(R.color.dark_gray));
        Intent intent = getIntent();
        objectIndex = intent.getIntExtra("objectIndex", 0);
        folderId = intent.getIntExtra("folderId", 0);
        int currentType = intent.getIntExtra("currentType", 0);
        // Read as an int. Only the value 1 counts as backshot below, so any other value, including
        // the default 0, sends the plain code.
        isBackshot = intent.getIntExtra("backshot", 0);
        adapter = new CameraTypeAdapter(this);
        listView.setAdapter(adapter);
        // The adapter compares this value with unshifted codes.
        adapter.setSelectedType(currentType);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                listView.setSelection(i);
                int type = adapter.setType(i, objectIndex, folderId, isBackshot == 1);
                if (type != -1) {
                    setResult(RESULT_OK);
                    onBackPressed();
                }
            }
        });
    }
}
