/*
 * Plays the file or URL given in the "path" extra in a VideoView with standard media controls,
 * starting at once; without the extra nothing plays.
 */
package com.zentalix.zb.supereye.v2.subview;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zentalix.zb.supereye.v2.R;

/**
 * Plays a recording file; the extra "path" is its local path (or a URL).
 */
public class PlayRecordActivity extends Activity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_video);
        videoView = (VideoView) findViewById(R.id.play_video);
        videoView.setMediaController(new MediaController(this));
        String path = getIntent().getStringExtra("path");
        if (path != null) {
            videoView.setVideoPath(path);
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops playback so the player is released before the activity goes away.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
