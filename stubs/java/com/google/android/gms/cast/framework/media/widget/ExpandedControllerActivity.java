// Stand-in for Google Cast's ExpandedControllerActivity: a full-screen controller for the media
// on the current cast session (title, subtitle, play/pause). It closes when no session is connected.
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class ExpandedControllerActivity extends AppCompatActivity {

    private TextView titleView;
    private TextView subtitleView;
    private Button playPauseButton;
    private RemoteMediaClient client;

    private final RemoteMediaClient.Callback callback = new RemoteMediaClient.Callback() {
        @Override
        public void onStatusUpdated() {
            updateViews();
        }

        @Override
        public void onMetadataUpdated() {
            updateViews();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Cast SDK's expanded controller also shows artwork, a seek bar and further playback
        // buttons; this stub builds only a title, a subtitle and a text play/pause button, in code
        // rather than from a layout.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        titleView = new TextView(this);
        subtitleView = new TextView(this);
        playPauseButton = new Button(this);
        playPauseButton.setOnClickListener(v -> {
            if (client != null) {
                client.togglePlayback();
            }
        });
        root.addView(titleView);
        root.addView(subtitleView);
        root.addView(playPauseButton);
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CastSession session = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        client = session != null ? session.getRemoteMediaClient() : null;
        if (client == null) {
            finish();
            return;
        }
        client.registerCallback(callback);
        updateViews();
    }

    @Override
    protected void onPause() {
        if (client != null) {
            client.unregisterCallback(callback);
            client = null;
        }
        super.onPause();
    }

    private void updateViews() {
        if (client == null) {
            return;
        }
        MediaInfo info = client.getMediaInfo();
        MediaMetadata metadata = info != null ? info.getMetadata() : null;
        titleView.setText(metadata != null ? metadata.getString(MediaMetadata.KEY_TITLE) : null);
        subtitleView.setText(metadata != null ? metadata.getString(MediaMetadata.KEY_SUBTITLE) : null);
        playPauseButton.setEnabled(info != null);
        playPauseButton.setText(client.isPlaying() ? "Pause" : "Play");
    }
}
