/*
 * Shows a live radio stream with one play/pause button and a cast button, keeping a local
 * isPlaying flag in step with the shared CustomPlayer and with Cast sessions. Each resume
 * re-requests the stream data, and the response starts local playback unless playback is already
 * on or a connected cast session exists. The button handler, preparePlayer and startPlayer work as
 * a pair: preparePlayer sets the flag, startPlayer copies it into playWhenReady and redraws the
 * icon. Cast session callbacks are registered only between onResume and onPause; starting a cast
 * loads the stream on the receiver, pauses local playback and hides the button until the session
 * ends or is suspended. The host activity must implement OnLiveNowListener, which receives play,
 * stop and stream-change events.
 */
package com.cydadex.radios.lared.fragment

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.Fragment
import androidx.mediarouter.app.MediaRouteButton

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.Session
import com.google.android.gms.cast.framework.SessionManagerListener
import com.cydadex.radios.lared.AnalyticsManager
import com.cydadex.radios.lared.EventBusSenderManager
import com.cydadex.radios.lared.MyApplication
import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.cast.CastHelper
import com.cydadex.radios.lared.cast.CastMedia
import com.cydadex.radios.lared.network.RequestEntityListener
import com.cydadex.radios.lared.network.RequestException
import com.cydadex.radios.lared.network.api.LiveNowApiClient
import com.cydadex.radios.lared.network.api.model.Streaming
import com.cydadex.radios.lared.player.CustomPlayer
import com.cydadex.radios.lared.receiver.NetworkReceiver
import com.cydadex.radios.lared.util.CastColorUtil
import com.cydadex.radios.lared.util.GoogleApiUtils

open class SimplePlayerFragment : Fragment(), NetworkReceiver.OnRestartConnectivity {
    private var listener: OnLiveNowListener? = null

    private var mediaRouteButton: MediaRouteButton? = null

    private var playButton: ImageView? = null
    var isLongPress = false

    var mediaPlayer: MediaPlayer? = null

    /**
     * Intended playback state; it chooses the play or pause icon and is written to the shared
     * player's playWhenReady by startPlayer.
     */
    private var isPlaying = false

    /**
     * Latest stream data from the server; it stays null until the first successful response, and
     * the play button refuses to act while its URL is null.
     */
    private var liveStreaming: Streaming? = null

    private var playerView: PlayerView? = null

    private var chromecastIconContainer: LinearLayout? = null

    /**
     * Thumbnail URL sent to the Cast receiver with the stream.
     */
    protected var castImageUrl: String? = null

    val LONG_CLICK_DURATION = 5000

    /**
     * Set in onStart and cleared in onStop; LongPressDebugRunnable reads it to skip the debug
     * dialog when the fragment is not started.
     */
    var isActivityActive = false

    private var showExpandedControls = true

    /**
     * Color resource id used to tint both the play button and the cast icon; it is read in
     * onCreateView, so a subclass must set it before the view is created.
     */
    protected var castButtonColor = R.color.white

    var blueColor = Color.rgb(32, 75, 155)

    interface OnLiveNowListener {
        fun onLiveNowPlay()

        fun onLiveNowStop()

        fun onLiveNowStreamingChanged(streaming: Streaming?)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments written by newInstance under ARG_IS_PLAYING seed the flag; without
        // arguments it starts as false.
        isPlaying = if (arguments != null) {
            requireArguments().getBoolean(ARG_IS_PLAYING, false)
        } else {
            false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_live_now, container, false)
        playButton = view.findViewById(R.id.live_now_play_button)
        playerView = view.findViewById(R.id.player_view)

        chromecastIconContainer = view.findViewById(R.id.chromecast_icon_container)

        ImageViewCompat.setImageTintList(
            playButton!!,
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    requireContext(),
                    castButtonColor
                )
            )
        )

        mediaRouteButton = view.findViewById(R.id.media_route_menu_item)
        CastButtonFactory.setUpMediaRouteButton(
            MyApplication.instance?.applicationContext,
            mediaRouteButton
        )
        if (activity != null) {
            // Obtains the shared CastContext; the returned instance is not kept.
            CastContext.getSharedInstance(requireActivity())
        }

        val mediaRouteButtonDrawable: Drawable? =
            CastColorUtil.getMediaRouteButtonDrawable(activity)
        DrawableCompat.setTint(
            mediaRouteButtonDrawable!!,
            ResourcesCompat.getColor(
                resources,
                castButtonColor,
                null
            )
        )
        mediaRouteButton?.setRemoteIndicatorDrawable(mediaRouteButtonDrawable)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updatePlayButton()

        playButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(clickedView: View) {
                if (liveStreaming?.url == null) {
                    Toast.makeText(
                        activity,
                        R.string.streaming_error_message,
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                // The first tap with no shared player goes through preparePlayer, which builds the
                // player with playWhenReady true and sets isPlaying true, so startPlayer keeps it
                // playing and shows the pause icon; the next tap sets isPlaying false, and
                // startPlayer then pauses the player without releasing it.
                if (!isPlaying) {
                    EventBusSenderManager.sendPlayButtonTapped(liveStreaming!!.url)
                    preparePlayer()
                } else {
                    EventBusSenderManager.sendStopButtonTapped()
                    playerView?.visibility = View.GONE

                    listener?.onLiveNowStop()

                    isPlaying = false
                }
                startPlayer()
            }
        })

        // Attaches the shared player if one already exists, so a player built earlier is shown
        // again after the view is recreated.
        playerView?.player = CustomPlayer.instance.player
    }

    private fun startPlayer() {
        // With no shared player yet, only the icon is refreshed.
        if (CustomPlayer.instance.player != null) {
            CustomPlayer.instance.player?.playWhenReady = isPlaying
        }
        updatePlayButton()
    }

    private fun preparePlayer() {
        // A new player is built only when none exists and both a context and stream data are
        // available; otherwise the existing shared player is reused.
        if (CustomPlayer.instance
                .player == null && context != null && liveStreaming != null
        ) {
            CustomPlayer.instance
                .preparePlayer(
                    requireContext(),
                    liveStreaming!!,
                    playWhenReady = true,
                    viewGroup = playerView,
                    object : CustomPlayer.AdCallback {
                        // During an ad the player view is shown and afterwards it is hidden again,
                        // so for the audio stream the view is visible only while an ad plays.
                        override fun onAdStarted() {
                            playerView?.visibility = View.VISIBLE
                        }

                        override fun onAdFinish() {
                            playerView?.visibility = View.GONE
                        }
                    }
                )

            playerView?.player = CustomPlayer.instance.player
        }
        // These run even when no player was built, so the following startPlayer resumes an
        // existing shared player.
        listener?.onLiveNowPlay()

        isPlaying = true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A host that does not implement OnLiveNowListener fails here with a message naming
            // the context.
            listener = context as OnLiveNowListener?
            NetworkReceiver.onRestartConnectivity = this
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement OnLiveNowListener")
        }
    }

    /**
     * Lets the host sync the button from outside; the player view is hidden only when stopping,
     * and playWhenReady is left unchanged.
     */
    fun setIsPlaying(isPlaying: Boolean) {
        this.isPlaying = isPlaying
        if (!isPlaying) {
            playerView?.visibility = View.GONE
        }
        updatePlayButton()
    }

    private fun updatePlayButton() {
        val iconId = if (isPlaying) R.drawable.pause else R.drawable.play
        // Skipped when the fragment is not attached, because resources need a context.
        if (context != null) {
            playButton?.setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    iconId
                )
            )
            ImageViewCompat.setImageTintList(
                playButton!!,
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        requireContext(),
                        castButtonColor
                    )
                )
            )
        }
    }

    override fun onPause() {
        super.onPause()
        // Removal mirrors the registration in onResume, so cast callbacks arrive only while the
        // fragment is resumed.
        if (GoogleApiUtils.isEnabled(context)) {
            val castSessionManager = CastHelper.getSessionManager(context)
            castSessionManager?.removeSessionManagerListener(sessionManagerListenerStream)
        }
    }

    override fun onResume() {
        super.onResume()


        // A player that is ready but not set to play is paused, so the flag, icon, player view and
        // host listener are moved to the stopped state to match it.
        if (CustomPlayer.instance
                .player != null && CustomPlayer.instance
                .player!!.playbackState == Player.STATE_READY && !CustomPlayer.instance
                .player!!.playWhenReady
        ) {
            isPlaying = false
            updatePlayButton()
            playerView?.visibility = View.GONE
            listener?.onLiveNowStop()
        }

        AnalyticsManager.instance.trackPageView("Pantalla Vivo", "")

        // The stream data is fetched again on every resume, and its response may start playback.
        requestStreamingUrl()

        if (GoogleApiUtils.isEnabled(context)) {
            val castSessionManager = CastHelper.getSessionManager(context)
            castSessionManager?.addSessionManagerListener(sessionManagerListenerStream)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mediaPlayer != null) {
            mediaPlayer!!.release()
            mediaPlayer = null
        }
    }

    /**
     * Solicitar la url de la transmisión al servidor.
     */
    private fun requestStreamingUrl() {
        LiveNowApiClient.getCorrectStreamingData(
            requireContext(),
            object : RequestEntityListener<Streaming?> {
                override fun onResponse(data: Streaming?) {
                    liveStreaming = data
                    listener?.onLiveNowStreamingChanged(liveStreaming)

                    // Inicializar el reproductor.
                    val casting = context != null && CastHelper.getCurrentCastSession(context)?.isConnected == true
                    // Casting counts only when the current cast session exists and is connected.
                    if (!isPlaying && !casting) {
                        // preparePlayer sets isPlaying to true, so startPlayer then starts
                        // playback. A fresh URL therefore plays at once unless playback is already
                        // on or the stream is being cast.
                        preparePlayer()
                        startPlayer()
                    }
                }

                override fun onError(exception: RequestException) {
                    // On failure only a log entry is written, and any stream data from an earlier
                    // response stays in place.
                    Log.e(TAG, exception.message ?: "")
                }
            })
    }

    override fun onRestartConnectivity() {
        // Clears the flag and the shared player's data without redrawing the icon, so the next tap
        // goes down the preparePlayer path.
        isPlaying = false
        CustomPlayer.instance.resetData()
    }

    override fun onStart() {
        super.onStart()
        isActivityActive = true
    }

    override fun onStop() {
        super.onStop()
        isActivityActive = false
    }

    protected fun setHiddenDebugInfo(rootView: View?) {
        if (rootView != null) {
            rootView.setOnTouchListener(HiddenDebugInfoTouchListener(this))
        }
    }

    private val sessionManagerListenerStream: SessionManagerListener<Session> =
        object : SessionManagerListener<Session> {
            override fun onSessionStarting(session: Session?) {
                Log.i(TAG, "onSessionStarting")
            }

            override fun onSessionStarted(session: Session?, sessionId: String) {
                Log.i(TAG, "onSessionStarted")
                // Loads the stream on the receiver first; both following calls then switch the
                // local UI to cast mode, and repeating that leaves the same state.
                dispatchCast()
                stopPlayerIfChromeCastISRunning()
                onStartCast()
            }

            override fun onSessionStartFailed(session: Session?, error: Int) {
                Log.i(TAG, "Cast Failed!")
            }

            override fun onSessionEnding(session: Session?) {
                Log.i(TAG, "Session onSessionEnding!")
            }

            override fun onSessionEnded(session: Session?, error: Int) {
                Log.i(TAG, "Session Ended!")
                // When the session ends or is suspended, the local UI returns to normal, but local
                // playback is not restarted.
                showExpandedControls = true
                onStopCast()
            }

            override fun onSessionResuming(session: Session?, sessionId: String) {
                Log.i(TAG, "Session Resuming!")
            }

            override fun onSessionResumed(session: Session?, wasSuspended: Boolean) {
                // Only a resumed session that is connected switches the UI to cast mode.
                if (session == null) return
                if (!session.isConnected) return
                onStartCast()
            }

            override fun onSessionResumeFailed(session: Session?, error: Int) {}

            override fun onSessionSuspended(session: Session?, error: Int) {
                onStopCast()
            }
        }

    private fun stopPlayerIfChromeCastISRunning() {
        val castSession: CastSession? = CastHelper.getCurrentCastSession(context)
        // The UI changes only when the current cast session is connected.
        if (castSession != null && castSession.isConnected) {
            onStartCast()
        }
    }

    private fun dispatchCast() {
        // Each missing piece (context, media info, session or remote media client) makes this
        // return without loading anything.
        if (context != null) {
            val mediaInfo = CastHelper.buildMediaInfo(requireContext(), getCastMedia())
            if (mediaInfo != null) {
                val castSession: CastSession? = CastHelper.getCurrentCastSession(context)
                if (castSession != null) {
                    if (castSession.remoteMediaClient == null) return
                    // A new RemoteMediaCallback is registered on every dispatch.
                    castSession.remoteMediaClient.registerCallback(RemoteMediaCallback())
                    val mediaLoadOptions = MediaLoadOptions.Builder()
                        .setAutoplay(true).build()
                    // Autoplay starts the stream on the receiver as soon as it loads.
                    castSession.remoteMediaClient.load(mediaInfo, mediaLoadOptions)
                }
            }
        }
    }

    private fun getCastMedia(): CastMedia {
        val castMedia = CastMedia()
        castMedia.title = "FM UNA"
        castMedia.thumb = castImageUrl
        // The URL comes from the latest server response and is null if none has arrived yet.
        castMedia.url = liveStreaming?.url
        castMedia.setLive(true)
        return castMedia
    }

    private fun onStartCast() {
        chromecastIconContainer?.visibility = View.VISIBLE
        listener?.onLiveNowStop()
        // INVISIBLE keeps the button's layout space while the cast icon container is shown.
        playButton?.visibility = View.INVISIBLE
        // Clearing the flag before startPlayer sets playWhenReady to false, which pauses local
        // playback while the receiver plays.
        isPlaying = false
        startPlayer()
    }

    fun onStopCast() {
        chromecastIconContainer?.visibility = View.GONE
        // After a cast, isPlaying is false, so the button comes back with the play icon.
        updatePlayButton()
        playButton?.visibility = View.VISIBLE
    }

    companion object {
        private const val ARG_IS_PLAYING =
            "com.cydadex.radios.lared.fragment.LiveNowFragment.IS_PLAYING"

        val TAG = LiveNowFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(isPlaying: Boolean): LiveNowFragment {
            val fragment = LiveNowFragment()

            val args = Bundle()
            args.putBoolean(ARG_IS_PLAYING, isPlaying)
            fragment.arguments = args

            return fragment
        }
    }
}
