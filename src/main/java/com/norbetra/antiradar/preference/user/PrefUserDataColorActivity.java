/*
 * Screen for picking a color of one user map object. The intent supplies the object index, folder
 * id, a color id string, an index and a type. UserDataColorAdapter uses the type to choose between
 * an id-based list and an index-based list. A tap on a color other than the current one sends it
 * to the engine and finishes with RESULT_OK.
 */
package com.norbetra.antiradar.preference.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import uz.radaraniqlovchi.azizbek.R;

public class PrefUserDataColorActivity extends Activity {

    private ListView listView;
    private UserDataColorAdapter adapter;

    private int objectIndex;
    private int folderId;
    private String colorId;
    private int recordType;
    private int objectType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_listview);
        listView = (ListView) findViewById(R.id.mainListView);
        listView.setBackgroundColor(getResources().getColor(R.color.dark_gray));
        Intent intent = getIntent();
        objectIndex = intent.getIntExtra("objectIndex", 0);
        folderId = intent.getIntExtra("folderId", 0);
        // May be null when the extra is missing; it is only compared in the list whose type is 1.
        colorId = intent.getStringExtra("colorId");
        recordType = intent.getIntExtra("recordType", 0);
        objectType = intent.getIntExtra("objectType", 0);
        adapter = new UserDataColorAdapter(this);
        listView.setAdapter(adapter);
        // recordType becomes the marked index and objectType picks the list, matching the order of
        // loadColors' arguments.
        adapter.loadColors(colorId, recordType, objectType);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                listView.setSelection(i);
                int type = adapter.setColor(i, objectIndex, folderId);
                if (type != -1) {
                    setResult(RESULT_OK);
                    onBackPressed();
                }
            }
        });
    }
}
