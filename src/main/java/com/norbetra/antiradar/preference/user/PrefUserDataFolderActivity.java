/*
 * Screen for moving one map object into another folder. The adapter loads the folder list from the
 * engine and marks the folder id given in the intent. A tap on a different folder sends the move
 * to the engine, and the activity returns RESULT_OK with the new folder id in the starting intent.
 */
package com.norbetra.antiradar.preference.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import uz.radaraniqlovchi.azizbek.R;

public class PrefUserDataFolderActivity extends Activity {

    private ListView listView;
    private UserDataFolderAdapter adapter;

    private int objectIndex;
    private int folderId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_listview);
        listView = (ListView) findViewById(R.id.mainListView);
        listView.setBackgroundColor(getResources().getColor(R.color.dark_gray));
        Intent intent = getIntent();
        objectIndex = intent.getIntExtra("objectIndex", 0);
        folderId = intent.getIntExtra("folderId", 0);
        adapter = new UserDataFolderAdapter(this);
        listView.setAdapter(adapter);
        adapter.loadFolders(folderId);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                listView.setSelection(i);
                int newId = adapter.setFolder(i, objectIndex);
                if (newId != -1) {
                    // Reuses the starting intent, so its other extras travel back with the result.
                    Intent intent = getIntent();
                    // The new id is stored as a String under the same key that was read as an int,
                    // so the receiver reads it with getStringExtra.
                    intent.putExtra("folderId", String.valueOf(newId));
                    setResult(RESULT_OK, intent);
                    onBackPressed();
                }
            }
        });
    }
}
