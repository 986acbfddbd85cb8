/*
 * Builds the list once in onCreate from the files in the download folder, leaving out the share
 * images. A tap opens videoplayer with that file's URI and name.
 */
package com.melnofen.bbl;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the videos saved in the download folder; a tap plays one.
 */
public class Downloads extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);

        // videos and names are filled together so that a list position indexes the same file in
        // both; the click handler relies on this.
        final List<File> videos = new ArrayList<File>();
        List<String> names = new ArrayList<String>();
        // listFiles gives null when the folder is missing or cannot be read, which leaves the list
        // empty.
        File[] files = new File(NewVideoPlayer.getDownloadFilePath()).listFiles();
        if (files != null) {
            for (File file : files) {
                // The folder also holds the images made for sharing a video.
                if (!file.getName().startsWith("share_image_")) {
                    videos.add(file);
                    names.add(file.getName());
                }
            }
        }
        ListView listView = (ListView) findViewById(R.id.downloadslist);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Downloads.this, videoplayer.class);
                intent.putExtra("url", Uri.fromFile(videos.get(position)).toString());
                intent.putExtra("Title", videos.get(position).getName());
                startActivity(intent);
            }
        });
    }
}
