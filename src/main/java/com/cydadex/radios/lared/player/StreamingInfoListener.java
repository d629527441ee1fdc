/*
 * Keeps a running estimate of download throughput for a media source by adding up the bytes and
 * whole elapsed seconds of completed loads, which getObservedBitrate turns into bits per second.
 * It also holds an HLS manifest handed in by the caller and passes it back unchanged.
 */
package com.cydadex.radios.lared.player;

import android.content.Context;
import android.util.Log;

import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.hls.HlsManifest;

import java.lang.ref.WeakReference;

public class StreamingInfoListener implements MediaSourceEventListener {

    private static final String TAG = "StreamingInfoListener";
    private WeakReference<Context> context;

    private long mBytesLoaded = 0;
    private long mBytesLoadedSeconds = 0;
    private long mLastBytesLoadedTime = 0;
    private HlsManifest mHlsManifest;

    public StreamingInfoListener(Context context) {
        this.context = new WeakReference<>(context);
    }

    /**
     * Returns 0 until at least one whole second has been counted. Example: 40000 bytes over 3
     * seconds gives 40000 / 3 = 13333 (long division truncates first), times 8, which is 106664
     * b/s.
     */
    public int getObservedBitrate() {
        if (mBytesLoadedSeconds != 0) {
            double bitrate = ((mBytesLoaded / mBytesLoadedSeconds) * 8.0);
            Log.d(TAG, " mBytesLoaded " + mBytesLoaded + " in " + mBytesLoadedSeconds + " seconds " + "(" + (int) bitrate + " b/s)");
            return (int)bitrate;
        }
        return 0;
    }

    /**
     * Adds each completed load's bytes, and the seconds passed since the counted time, from the
     * start of the first load on. Only whole seconds are counted; the rest carries over.
     */
    @Override
    public void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
                                LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        mBytesLoaded += loadEventInfo.bytesLoaded;
        // On the first load the start is the load's own start time, its end minus its duration.
        // After that, counting resumes from the last whole-second mark.
        long since = mLastBytesLoadedTime != 0 ? mLastBytesLoadedTime
                : loadEventInfo.elapsedRealtimeMs - loadEventInfo.loadDurationMs;
        // Example: a first load ending at 10500 ms after 2500 ms starts at 8000, so 2 seconds are
        // added.
        long seconds = (loadEventInfo.elapsedRealtimeMs - since) / 1000;
        mBytesLoadedSeconds += seconds;
        // Continuing the example, the mark moves to 10000, so the 500 ms left over are counted by
        // the next load.
        mLastBytesLoadedTime = since + seconds * 1000;
    }

    public HlsManifest getHlsManifest() {
        return mHlsManifest;
    }

    public void setHlsManifest(HlsManifest hlsManifest) {
        mHlsManifest = hlsManifest;
    }

}
