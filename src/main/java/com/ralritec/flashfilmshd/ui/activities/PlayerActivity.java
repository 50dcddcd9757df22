/*
 * Builds a vertical layout in code, with the title text above a VideoView that takes the rest of
 * the space. It then starts playing the url extra with the platform's media controls.
 */
package com.ralritec.flashfilmshd.ui.activities;

import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays the video of the "url" extra (a link or a file path) under its "title".
 */
public class PlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("title"));
        VideoView videoView = new VideoView(this);
        layout.addView(title);
        // MATCH_PARENT in both directions lets the video fill everything below the title.
        layout.addView(videoView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(layout);

        // The MediaController adds play, pause and seek controls over the video.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        // start() may come before the video is prepared; VideoView then starts playback once
        // preparation finishes.
        videoView.start();
    }
}
