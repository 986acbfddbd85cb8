/*
 * Playback starts as soon as the activity is created, without waiting for the user; the screen
 * takes both its title and its video address from the intent's extras.
 */
package com.melnofen.bbl;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays the video at the "url" extra under the "Title" extra.
 */
public class videoplayer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoplayer);
        setTitle(getIntent().getStringExtra("Title"));

        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        MediaController mediaController = new MediaController(this);
        // Anchoring the controller to the video view places its play, pause and seek controls over
        // the video. setMediaController then gives those controls to the view.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        videoView.start();
    }
}
