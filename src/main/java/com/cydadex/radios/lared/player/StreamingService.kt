/*
 * Runs live audio playback as an Android service that is both started by intents and bound by
 * clients, driving the shared CustomPlayer rather than owning a player of its own. A start intent
 * carries a Streaming, and the service takes the following steps in order: it requests audio
 * focus, attaches its listeners to the player, goes foreground with a stop-action notification,
 * and holds a Wi-Fi lock for http(s) URLs. Player callbacks then feed analytics. A READY with
 * playWhenReady begins a 15-second periodic status report on a Handler, and stop events end it.
 * Stop paths release the player, lock and focus, leave the foreground and broadcast
 * STREAMING_ACTION, with mState recording only STOPPED or PLAYING.
 */
package com.cydadex.radios.lared.player

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Address
import android.net.wifi.WifiManager
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.telephony.TelephonyManager
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.hls.HlsManifest
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.cydadex.radios.lared.AnalyticsManager
import com.cydadex.radios.lared.EventBusSenderManager
import com.cydadex.radios.lared.MyApplication
import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.activity.BaseActivity
import com.cydadex.radios.lared.activity.MainActivity
import com.cydadex.radios.lared.network.api.model.Streaming
import com.cydadex.radios.lared.network.api.model.TrackingAudioInfo
import com.cydadex.radios.lared.network.api.model.TrackingVersionInfo
import com.cydadex.radios.lared.util.AppSharedPref
import com.cydadex.radios.lared.util.ApplicationInfo
import com.cydadex.radios.lared.util.ConnectivityUtil
import com.cydadex.radios.lared.util.NetworkUtil
import java.util.HashMap
import java.util.TimeZone
import java.util.UUID

/**
 * Implements the audio focus listener so that focus changes reach onGainedAudioFocus and
 * onLostAudioFocus, which turn playWhenReady on the shared player on or off.
 */
class StreamingService: Service(), AudioFocusManager.AudioFocusManagerListener {


    companion object {
        val TAG: String = StreamingService::class.java.simpleName
        /**
         * Sits in the companion, so it is one process-wide flag reachable without a service
         * reference; within this class it is only written through the setter below.
         */
        var playingAudio = false

        fun playingAudio(playing: Boolean) {
            playingAudio = playing
        }

        /**
         * Key under which newIntentStart stores the Streaming and processStartRequest reads it
         * back as a Serializable.
         */
        private val EXTRA_STREAMING = "streaming"

        private val NO_ACTION = "com.cydadex.radios.lared.NO_ACTION"
        val ACTION_START = "com.cydadex.radios.lared.action.START"
        /**
         * Besides being an intent action, this string is the boolean extra key in the
         * STREAMING_ACTION broadcast, so receivers must test for this exact value.
         */
        const val ACTION_STOP = "ar.com.fmuna.action.STOP"
        val ACTION_STOP_FROM_NOTIFICATION = "com.cydadex.radios.lared.action.STOP_FROM_NOTIFICATION"
        private val WIFI_LOCK_TAG = "com.cydadex.radios.lared.WIFI_LOCK"
        private val NOTIFICATION_ID = 1
        private val NOTIFICATION_CHANNEL_ID = "streaming_channel"
        const val STREAMING_ACTION = "com.cydadex.radios.lared.action.STREAMING_ACTION"
        const val STREAMING_TYPE_LSD = "lsd"

        /**
         * With a null streaming no extra is added, so processStartRequest takes its restart path
         * and reuses the mStreaming already held by this service instance.
         */
        fun newIntentStart(context: Context, streaming: Streaming?): Intent {
            val intent = Intent(context, StreamingService::class.java)
            intent.action = ACTION_START
            if (streaming != null) {
                intent.putExtra(EXTRA_STREAMING, streaming)
            }
            return intent
        }

        fun newIntentStop(context: Context): Intent {
            val intent = Intent(context, StreamingService::class.java)
            intent.action = ACTION_STOP
            return intent
        }
    }

    /**
     * Reflects mState, which preparePlayer sets to PLAYING before the player has buffered
     * anything, so true means a stream was started, not that audio is audible.
     */
    val isPlaying: Boolean
        get() = mState == StreamingState.PLAYING

    /**
     * Falls back to false when the application is not MyApplication or has no lifecycle listener,
     * which makes a non-forced releaseResources keep the player.
     */
    private val isInBackground: Boolean
        get() {
            val app = application
            if (app is MyApplication) {
                val lifecycleListener = app.lifecycleListener
                if (lifecycleListener != null) {
                    return lifecycleListener.isInBackground
                }
            }

            return false
        }

    private var mStreaming: Streaming? = null

    private var mPlayerNeedsPrepare: Boolean = false
    private val mBinder = StreamingBinder()
    /**
     * Guards processStartRequest, which only starts from STOPPED, and onGainedAudioFocus, which
     * only resumes while PLAYING.
     */
    private var mState = StreamingState.STOPPED
    /**
     * Starts at NO_FOCUS_NO_DUCK so that the first requestAudioFocus actually asks the manager.
     */
    private var mAudioFocus = AudioFocus.NO_FOCUS_NO_DUCK
    private var mAudioFocusManager: AudioFocusManager? = null
    private var mWifiLock: WifiManager.WifiLock? = null
    private var mNotificationBuilder: NotificationCompat.Builder? = null
    private var mNotificationManager: NotificationManager? = null
    /**
     * Set by setUpAsForeground, so a plain stop still tears down after STATE_ENDED or an error has
     * already moved mState to STOPPED.
     */
    private var mIsForeground = false

    /**
     * Built on each access; request code 0 with FLAG_UPDATE_CURRENT makes every call update the
     * same PendingIntent, and the clear-task flags make a tap restart MainActivity in a fresh
     * task.
     */
    private val mainActivityPendingIntent: PendingIntent
        get() {
            val intent = MainActivity.newIntent(applicationContext, true)

            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            return PendingIntent.getActivity(applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }

    private var mTrackingInfo = TrackingAudioInfo()
    private var mAnalyticsHandler: Handler? = null
    private var mStreamingData: HashMap<String, String> = HashMap()
    /**
     * Previous samples kept by mSendStreamingStatus so the partial values are deltas; positions of
     * 30000 then 45000 ms give a played partial of 15000.
     */
    private var mLastCurrentPosition: Long = 0
    private var mLastBufferedPosition: Long = 0
    private var mInfoListener: StreamingInfoListener? = null
    /**
     * Wall-clock millis when an IDLE with playWhenReady began a cut; 0 means no cut is open, so
     * READY reports a cut end only when this is nonzero.
     */
    private var mBufferingInterruptionStart: Long = 0


    override fun onBind(intent: Intent): IBinder {
        return mBinder
    }

    /**
     * Runs once per service instance, so the tracking session id survives across streams played by
     * the same instance; Handler() binds to the thread running onCreate, so status reports run on
     * that thread.
     */
    override fun onCreate() {
        Log.i(TAG, "Creating service")

        val wm = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, WIFI_LOCK_TAG)
        mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mAudioFocusManager = AudioFocusManager(applicationContext, this)
        mInfoListener = StreamingInfoListener(applicationContext)
        setupTrackingInfo()
        mAnalyticsHandler = Handler()
    }

    /**
     * Forces the player release regardless of background state and cancels pending status reports
     * so the runnable does not fire after destruction.
     */
    override fun onDestroy() {
        mState = StreamingState.STOPPED
        releaseResources(true, true)
        abandonAudioFocus()
        stopTrackingStatus()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "onStartCommand")

        when (intent?.action) {
            ACTION_STOP -> {
                processStopRequest(false)
            }
            ACTION_START -> {
                processStartRequest(intent)
            }
            ACTION_STOP_FROM_NOTIFICATION -> {
                // Pauses AudioNoteManager's player if it is playing, then forces the stop so the
                // stream player is released even while the app is visible.
                val player = AudioNoteManager.instance.player
                if (player?.isPlaying == true) {
                    AudioNoteManager.instance.pause()
                }
                processStopRequest(true)
                Log.d(TAG, "No action set")
            }
            else -> {
                Log.d(TAG, "No action set")
            }
        }

        // If the process is killed the system does not recreate the service; playback resumes only
        // through a new start intent.
        return START_NOT_STICKY
    }

    /**
     * Ignored unless mState is STOPPED, so repeated start intents during playback do nothing.
     */
    private fun processStartRequest(intent: Intent) {
        if (mState == StreamingState.STOPPED) {
            if (intent.extras != null) {
                // Any extras at all are taken as a new stream, and the non-null cast requires the
                // EXTRA_STREAMING entry to be present.
                mStreaming = intent.getSerializableExtra(EXTRA_STREAMING) as Streaming
                Log.i(TAG, "New Start")
            } else {
                Log.i(TAG, "Restart")
            }

            if (mStreaming != null) {
                Log.i(TAG, "Playing from URL/path: " + mStreaming!!.url)

                // The URL goes into both the tracking report and the map sent with audio start and
                // stop events, where isLiveFeed is always "true".
                mTrackingInfo.streamingFile = mStreaming!!.url
                mStreamingData["streamingURL"] = (mStreaming!!.url ?: "")
                mStreamingData["isLiveFeed"] = "true"

                // A denied focus request leaves mAudioFocus unchanged, and startStreaming runs
                // either way.
                requestAudioFocus()
                startStreaming()
            }
        }

    }

    private fun processStopRequest(force: Boolean) {
        // A plain stop only acts while PLAYING or still in the foreground, as after the stream
        // ended or failed. Notification and error paths pass force to stop and release the player
        // regardless of state or background.
        if (force || mState == StreamingState.PLAYING || mIsForeground) {
            mState = StreamingState.STOPPED
            releaseResources(true, force)
            abandonAudioFocus()
            broadcastAction()
            stopForeground(true)
            mIsForeground = false

        }

    }

    /**
     * Receivers registered for STREAMING_ACTION learn about every processed stop through the
     * boolean ACTION_STOP extra.
     */
    private fun broadcastAction() {
        Log.d(TAG, "Broadcast stop action sent")
        val intent = Intent()
        intent.action = STREAMING_ACTION
        intent.putExtra(ACTION_STOP, true)
        sendBroadcast(intent)
    }

    /**
     * The player is released only when forced, or when releaseMediaPlayer is set, a player exists
     * and the app is in the background; so a UI stop while visible keeps the player, and
     * startStreaming's call with (false, false) only drops the Wi-Fi lock, which is released in
     * every case.
     */
    private fun releaseResources(releaseMediaPlayer: Boolean, force: Boolean) {
        if (force || releaseMediaPlayer && CustomPlayer.instance.player != null) {
            if (force || isInBackground) {
                CustomPlayer.instance.release()
            }
        }

        if (mWifiLock!!.isHeld) {
            mWifiLock!!.release()
        }
    }

    /**
     * Resumes playback only while mState is PLAYING, so regaining focus after a stop does not
     * restart audio.
     */
    override fun onGainedAudioFocus() {
        mAudioFocus = AudioFocus.FOCUSED
        if (mState == StreamingState.PLAYING) {
            configAndStartMediaPlayer()
        }
    }

    /**
     * When the player is set to play, NO_DUCK pauses it through configAndStartMediaPlayer, while
     * CAN_DUCK keeps it playing at full volume since nothing here lowers the level.
     */
    override fun onLostAudioFocus(canDuck: Boolean) {
        mAudioFocus = if (canDuck) AudioFocus.NO_FOCUS_CAN_DUCK else AudioFocus.NO_FOCUS_NO_DUCK

        if (CustomPlayer.instance.player != null && CustomPlayer.instance.player!!.playWhenReady) {
            configAndStartMediaPlayer()
        }
    }

    /**
     * Skips the request when focus is already held and records FOCUSED only when the manager
     * reports success.
     */
    private fun requestAudioFocus() {
        if (mAudioFocus != AudioFocus.FOCUSED && mAudioFocusManager != null && mAudioFocusManager!!.requestFocus()) {
            mAudioFocus = AudioFocus.FOCUSED
        }
    }

    /**
     * Resets to NO_FOCUS_NO_DUCK only when the abandon succeeds, so the next requestAudioFocus
     * asks again.
     */
    private fun abandonAudioFocus() {
        if (mAudioFocus == AudioFocus.FOCUSED && mAudioFocusManager != null && mAudioFocusManager!!.abandonFocus()) {
            mAudioFocus = AudioFocus.NO_FOCUS_NO_DUCK
        }
    }

    /**
     * Maps focus to playWhenReady: NO_FOCUS_NO_DUCK pauses, while FOCUSED or CAN_DUCK plays,
     * writing only when the value would change.
     */
    private fun configAndStartMediaPlayer() {
        if (CustomPlayer.instance.player != null) {
            if (mAudioFocus == AudioFocus.NO_FOCUS_NO_DUCK) {
                if (CustomPlayer.instance.player!!.playWhenReady) {
                    CustomPlayer.instance.player!!.playWhenReady = false
                }
            } else {
                if (!CustomPlayer.instance.player!!.playWhenReady) {
                    CustomPlayer.instance.player!!.playWhenReady = true
                }
            }
        }
    }

    /**
     * Resets to STOPPED and drops the Wi-Fi lock before reattaching; a Streaming whose url is null
     * leads to a forced stop instead.
     */
    private fun startStreaming() {
        mState = StreamingState.STOPPED
        releaseResources(false, false)
        val hasUrl = mStreaming?.url != null

        if (hasUrl) {
            preparePlayer()

            // A URL beginning with "https:" acquires the Wi-Fi lock, while a local file path
            // releases any lock still held.
            val isStreaming = mStreaming!!.url!!.startsWith("http:") || mStreaming!!.url!!.startsWith("https:")
            setUpAsForeground()

            if (isStreaming) {
                mWifiLock!!.acquire()
            } else {
                if (mWifiLock!!.isHeld) {
                    mWifiLock!!.release()
                }
            }

        } else {
            processStopRequest(true)
        }
    }

    /**
     * Attaches the listeners to the existing shared player without preparing media itself; if no
     * player exists, only mState changes to PLAYING.
     */
    private fun preparePlayer() {
        CustomPlayer.instance.player?.addListener(playerEventListener)
        CustomPlayer.instance.player?.addAnalyticsListener(loadListener)
        mState = StreamingState.PLAYING
    }

    /**
     * Hands the player's completed loads to mInfoListener, which measures the observed bitrate.
     */
    private val loadListener: AnalyticsListener = object : AnalyticsListener {
        override fun onLoadCompleted(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) =
            mInfoListener!!.onLoadCompleted(eventTime.windowIndex, eventTime.mediaPeriodId, loadEventInfo, mediaLoadData)
    }

    /**
     * Only the timeline, state and error callbacks do work; the others are left empty.
     */
    private val playerEventListener: Player.EventListener = object : Player.EventListener {
        override fun onRepeatModeChanged(repeatMode: Int) {

        }

        override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {

        }

        override fun onLoadingChanged(isLoading: Boolean) {

        }

        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {

        }

        override fun onSeekProcessed() {

        }

        override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {

        }

        override fun onPositionDiscontinuity(reason: Int) {

        }

        override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            // Only HLS streams supply a manifest of this type; for any other source the safe cast
            // yields null and the method returns.
            val deserializedManifest = CustomPlayer.instance.player?.currentManifest as? HlsManifest ?: return

            if (mInfoListener != null) {
                mInfoListener!!.setHlsManifest(deserializedManifest)
            }
        }

        // IDLE while meant to play opens a cut, and READY closes it; an IDLE at 1000 ms followed
        // by READY at 4500 ms reports a 3500 ms cut.
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            Log.d("onPlayerStateChanged", "playWhenReady=$playWhenReady state=$playbackState")

            when (playbackState) {
                Player.STATE_IDLE -> {
                    Log.d(TAG, "Player.STATE_IDLE")

                    if (playWhenReady) {
                        EventBusSenderManager.sendPlayerEvent(
                                "streaming_cut_started "
                                        + ConnectivityUtil.getConnectionType())

                        AnalyticsManager.instance.trackStreamingCutStarted(mInfoListener)
                        mBufferingInterruptionStart = System.currentTimeMillis()
                    }
                }
                Player.STATE_BUFFERING -> Log.d("onPlayerStateChanged", "Player.STATE_BUFFERING")

                Player.STATE_READY -> {
                    Log.d("onPlayerStateChanged", "Player.STATE_READY")

                    if (mBufferingInterruptionStart > 0) {
                        val cutLength = System.currentTimeMillis() - mBufferingInterruptionStart
                        AnalyticsManager.instance.trackStreamingCutEnded(mInfoListener, cutLength)
                        EventBusSenderManager.sendPlayerEvent("streaming_cut_ended $cutLength ms")
                        mBufferingInterruptionStart = 0
                    }

                    // Sent on every READY, before the start or stop report, so each ready
                    // transition yields two tracking events.
                    trackEvent("ready")
                    if (playWhenReady) {
                        //playing audio from live stream
                        trackEvent("live_stream_start")
                        AnalyticsManager.instance.trackAudioStart(mStreamingData)
                        EventBusSenderManager.sendPlayerEvent("live_stream_start")
                    } else {
                        EventBusSenderManager.sendPlayerEvent("live_stream_stop")
                        trackEvent("live_stream_stop")
                        AnalyticsManager.instance.trackAudioStop(mStreamingData)
                    }

                    // Stops the player as soon as it is ready, so no audio plays while an app
                    // update is required.
                    if (BaseActivity.appNeedsUpdate) {
                        CustomPlayer.instance.player?.stop()
                    }
                }
                // Moves mState to STOPPED but keeps the foreground notification; mIsForeground
                // stays true, so a later plain stop still tears down.
                Player.STATE_ENDED -> {
                    mState = StreamingState.STOPPED
                    Log.d("onPlayerStateChanged", "Player.STOPPED")

                    EventBusSenderManager.sendPlayerEvent("live_stream_stop")
                    trackEvent("live_stream_stop")
                }
            }
        }

        // Error and cause go to analytics with "<empty>" for missing values; offline, only a
        // preference flag is stored and the player is kept, while online the player, focus and
        // status timer are released; mState becomes STOPPED either way and the notification stays.
        override fun onPlayerError(error: ExoPlaybackException) {
            Log.d(TAG, "Exception=" + error.message)

            var data: HashMap<String, String> = HashMap()
            if (error.message == null) {
                data.put("Error", "<empty>")
            } else {
                data["Error"] = error.message!!

                EventBusSenderManager.sendPlayerEvent("Error")
                EventBusSenderManager.sendPlayerEvent(error.message!!)
            }

            if (error.cause == null) {
                data.put("Cause", "<empty>")
            } else {
                data["Cause"] = error.cause.toString()
                EventBusSenderManager.sendPlayerEvent(error.cause.toString())
            }

            AnalyticsManager.instance.trackOnPlayerError(data)

            if (!NetworkUtil.isConnected(this@StreamingService)) {
                AppSharedPref(this@StreamingService).isFailOnLostConnection = true
            } else {
                releaseResources(true, true)
                abandonAudioFocus()
                stopTrackingStatus()
            }

            mState = StreamingState.STOPPED
        }
    }

    /**
     * Until setUpAsForeground has built a builder, this shows nothing; afterwards it reuses that
     * builder, so the title and stop action stay and only the text and tap target change.
     */
    fun updateNotification(text: String) {
        val notificationIntent = mainActivityPendingIntent

        if (mNotificationBuilder != null) {
            mNotificationBuilder!!.setContentText(text).setContentIntent(notificationIntent)
        }

        val notification = if (mNotificationBuilder != null) mNotificationBuilder!!.build() else null

        if (notification != null && mNotificationManager != null) {
            mNotificationManager!!.notify(NOTIFICATION_ID, notification)
        }
    }

    /**
     * The stop action's PendingIntent sends ACTION_STOP_FROM_NOTIFICATION back to this service.
     */
    private fun setUpAsForeground() {
        val notificationIntent = mainActivityPendingIntent
        val stopIntent = Intent(this, StreamingService::class.java)
        stopIntent.action = ACTION_STOP_FROM_NOTIFICATION
        val pendStopIntent = PendingIntent.getService(this, 0, stopIntent, 0)
        var stopIcon: Int

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Log.i(TAG, "OS >= LOLLIPOP ")
            stopIcon = R.drawable.ic_stop
        } else {
            stopIcon = R.drawable.ic_stop_notification_prior
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(NotificationManager::class.java)
            // The channel is created only if absent, and Android fixes its importance after
            // creation, so changing IMPORTANCE_MIN here does not affect existing installs.
            if (notificationManager != null && notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
                val name = getString(R.string.channel_name)
                val description = getString(R.string.channel_description)
                val importance = NotificationManager.IMPORTANCE_MIN
                val channel = NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance)
                channel.description = description
                notificationManager.createNotificationChannel(channel)
            }
        }
        this.mNotificationBuilder = NotificationCompat.Builder(applicationContext, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_app)
                .addAction(stopIcon, "Detener", pendStopIntent)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(getString(R.string.notification_title))
                .setContentText(getString(R.string.notification_text))
                .setContentIntent(notificationIntent)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mNotificationBuilder?.color = ContextCompat.getColor(this, R.color.colorAccent)
        }

        startForeground(NOTIFICATION_ID, mNotificationBuilder?.build())
        mIsForeground = true
    }

    /**
     * Creates a new session id and resets the sequence and event data; called from onCreate, so
     * each service instance is one session.
     */
    private fun setupTrackingInfo() {
        mTrackingInfo = TrackingAudioInfo()
        mTrackingInfo.sessionId = UUID.randomUUID().toString()

        mTrackingInfo.timezone = TimeZone.getDefault().id

        val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val carrierName = telephonyManager.networkOperatorName
        mTrackingInfo.isp = carrierName

        val browserInfo = TrackingVersionInfo()
        browserInfo.name = "app-android"
        // The safe cast tolerates a missing version entry in the map returned by ApplicationInfo.
        browserInfo.version = ApplicationInfo.getInfo(this)[ApplicationInfo.KEY_VERSION_NAME] as String?
        mTrackingInfo.browserVersionInfo = browserInfo

        val osInfo = TrackingVersionInfo()
        osInfo.name = "android"
        osInfo.version = Build.VERSION.RELEASE
        mTrackingInfo.osVersionInfo = osInfo

        mTrackingInfo.sequence = 0
        mStreamingData = HashMap()
    }

    /**
     * Bound clients call this setter and setDeviceId; the values ride along on every later
     * tracking report.
     */
    fun setAddress(address: Address) {
        mTrackingInfo.city = address.locality
        mTrackingInfo.countryCode = address.countryCode
    }

    fun setDeviceId(id: String) {
        Log.d(TAG, "Device Id: $id")
        mTrackingInfo.userId = id
    }

    /**
     * Sends the event report first, then manages the timer: live_stream_start resets the sequence
     * to 0 and starts periodic reports, and live_stream_stop cancels them.
     */
    private fun trackEvent(event: String) {
        mTrackingInfo.event = event
        AnalyticsManager.instance.trackAudioStatus(applicationContext, mTrackingInfo)

        when (event) {
            "live_stream_start" -> {
                mTrackingInfo.sequence = 0
                startTrackingStatus()
            }
            "live_stream_stop" -> stopTrackingStatus()
        }
    }

    /**
     * The first status report runs synchronously here, and later ones follow at 15-second
     * intervals.
     */
    private fun startTrackingStatus() {
        mLastCurrentPosition = 0
        mLastBufferedPosition = 0
        // Only one periodic status report may be pending at a time
        mAnalyticsHandler?.removeCallbacks(mSendStreamingStatus)
        mSendStreamingStatus.run()
    }

    private fun stopTrackingStatus() {
        if (mAnalyticsHandler != null) {
            mAnalyticsHandler!!.removeCallbacks(mSendStreamingStatus)
        }
    }

    // Reports playback status and reschedules itself every 15 seconds
    internal var mSendStreamingStatus: Runnable = object : Runnable {

        // Each report increments the sequence before sending, so the first periodic report after a
        // start carries 1; the finally block reschedules even when the player is null or reporting
        // throws, so only stopTrackingStatus ends the loop.
        override fun run() {
            try {
                if (CustomPlayer.instance.player != null) {
                    val currentPosition = CustomPlayer.instance.player!!.currentPosition
                    val bufferedPosition = CustomPlayer.instance.player!!.bufferedPosition
                    val playbackState = CustomPlayer.instance.player!!.playbackState

                    mTrackingInfo.qosInfo.setPlayBackState(playbackState)
                    mTrackingInfo.qosInfo.played.partial = currentPosition - mLastCurrentPosition
                    mTrackingInfo.qosInfo.played.total = currentPosition
                    mTrackingInfo.qosInfo.buffered.partial = bufferedPosition - mLastBufferedPosition
                    mTrackingInfo.qosInfo.buffered.total = bufferedPosition
                    mTrackingInfo.event = "playing"

                    mTrackingInfo.bitrate = mInfoListener!!.observedBitrate
                    mTrackingInfo.increaseSequence()
                    AnalyticsManager.instance.trackAudioStatus(applicationContext, mTrackingInfo)

                    mLastCurrentPosition = currentPosition
                    mLastBufferedPosition = bufferedPosition
                }
            } finally {
                mAnalyticsHandler!!.postDelayed(this, 15000)
            }


        }
    }

    /**
     * Gives bound clients a direct reference to the service for isPlaying, setAddress, setDeviceId
     * and updateNotification.
     */
    inner class StreamingBinder : Binder() {
        fun getService(): StreamingService {
            return this@StreamingService
        }
    }

}
