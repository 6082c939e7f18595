package com.ixdelin.mobile.module.common.activities;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video at extra "video_url" full screen with the system controls; with no url there is
 * nothing to play and the screen closes.
 */
public class VideoPlayerActivity extends BaseActivity {

    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("video_url");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }
}
