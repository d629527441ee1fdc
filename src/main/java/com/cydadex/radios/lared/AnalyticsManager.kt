/*
 * Fans the app's analytics calls out to several tracking libraries: comScore through its static
 * Analytics API, a Google Analytics Tracker, a Cxense Insight tracker and Firebase Analytics, with
 * Crashlytics breadcrumb logs along the way. initialize must run once before the track methods,
 * because several paths dereference the Cxense and Google trackers with !! and would throw
 * otherwise. Many public track methods take a String map, send it as a Google Analytics event,
 * turn it into a Cxense event through MyEventBuilder plus the default custom parameters, and
 * finally hand it to trackEventFirebase, which normalises the event name and shortens long values.
 * Audio status changes also start and stop a Handler-driven heartbeat that logs to Firebase once a
 * minute while the handler field is set.
 */
package com.cydadex.radios.lared

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import com.comscore.Analytics
import com.comscore.PublisherConfiguration
import com.comscore.UsagePropertiesAutoUpdateMode
import com.cxense.insight.CxenseInsight
import com.cxense.insight.EventBuilder
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.cydadex.radios.lared.activity.BaseActivity
import com.cydadex.radios.lared.network.api.model.TrackingAudioInfo
import com.cydadex.radios.lared.player.CustomPlayer
import com.cydadex.radios.lared.player.StreamingInfoListener
import com.cydadex.radios.lared.receiver.NetworkReceiver
import com.cydadex.radios.lared.util.ConnectivityUtil
import com.cydadex.radios.lared.util.NetworkUtil
import com.cydadex.radios.lared.util.TimeUtil

/**
 * Used as a singleton: the constructor is private, so code outside the class reaches it through
 * the companion's instance.
 */
class AnalyticsManager private constructor() {
    /**
     * Each constant's text is used in three places: the Google Analytics event label, the Cxense
     * custom event id and the Firebase event name. toString returns text, so string interpolation
     * yields the wire value.
     */
    enum class AudioNoteTrackEvent(val text: String) {
        STARTED("audio_news_started"),
        REMOVED_FROM_QUEUE("queue_audio_news_removed"),
        ADDED_TO_QUEUE("queue_audio_news_added"),
        QUEUE_CLEANED("queue_cleaned"),
        ENDED("audio_news_ended");

        override fun toString(): String {
            return text
        }
    }
    /**
     * Null until initialize. Some callers guard it with null checks or ?., while others use !! and
     * throw if it is still null.
     */
    private var mAnalyticsTracker: Tracker? = null

    /**
     * Every Cxense helper below dereferences this with !!. Any public method that reaches one of
     * them throws a NullPointerException if initialize has not run.
     */
    private var mCxenseInsightTracker: com.cxense.insight.Tracker? = null

    /**
     * Always used through ?., so Firebase logging is skipped without error before initialize.
     */
    private var mFirebaseAnalytics: FirebaseAnalytics? = null

    /**
     * Read by the heartbeat on every tick. A null or empty value is reported as PARAM_NOT_SET_YET
     * instead.
     */
    var currentProgramTitle: String? = ""

    /**
     * Non-null exactly while the heartbeat is scheduled. schedulePlayingTimer treats null as "not
     * running", so repeated starts do not stack timers. clearPlayingTimer sets it back to null.
     */
    private var handler: Handler? = null

    /**
     * Cxense event builder that presets the "typ" field. The no-argument form sets "pgv" and is
     * used for page views. The other form uses the given string, such as an event id or an ad view
     * name, as the type.
     */
    inner class MyEventBuilder : EventBuilder<MyEventBuilder> {
        constructor() : super() {
            set("typ", "pgv")
        }

        constructor(type: String?) : super() {
            set("typ", type)
        }
    }

    /**
     * Sets up all trackers in one pass. It registers the comScore publisher configuration and
     * starts comScore with the application context. It then creates the Google Analytics tracker,
     * initialises Cxense before asking it for a tracker, and finally fetches the Firebase
     * instance.
     */
    fun initialize(context: Context) {
        Log.i(TAG, "initialize")

        val extraParams = HashMap<String, String>()
        extraParams["ns_site"] = ""

        val publisherConfiguration = PublisherConfiguration.Builder()
            .publisherId("YOUR_COMSCORE_PUBLISHER_ID")
            .persistentLabels(extraParams)
            .build()
        Analytics.getConfiguration().addClient(publisherConfiguration)
        Analytics.getConfiguration().setApplicationName("")
        Analytics.getConfiguration().setUsagePropertiesAutoUpdateMode(UsagePropertiesAutoUpdateMode.FOREGROUND_AND_BACKGROUND)
        Analytics.start(context.applicationContext)
        mAnalyticsTracker = GoogleAnalytics.getInstance(context)
            .newTracker("")

        CxenseInsight.init(context)
        mCxenseInsightTracker = CxenseInsight.newTracker("YOUR_CXENSE_SITE_ID")

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    /**
     * Reports only to Firebase. The empty map makes trackEventFirebase log "app_open" with a null
     * bundle.
     */
    fun trackAppStart(context: Context?) {
        FirebaseCrashlytics.getInstance().log("trackAppStart")
        trackEventFirebase("app_open", HashMap())
    }

    /**
     * pageName becomes the Google Analytics screen name and the Firebase "name" parameter. url
     * goes only to Cxense, as the "loc" field. The Firebase id "Page View" is normalised to
     * "page_view".
     */
    fun trackPageView(pageName: String, url: String) {
        FirebaseCrashlytics.getInstance().log("trackPageView=$pageName")
        val metadata = HashMap<String, String>()
        metadata["name"] = pageName

        // The screen name is set before the view hit is sent, so the hit carries it. Both calls
        // are skipped when the tracker is null.
        mAnalyticsTracker?.setScreenName(pageName)
        mAnalyticsTracker?.send(HitBuilders.AppViewBuilder().build())

        trackPageViewCxenseInsight(url, HashMap())

        trackEventFirebase("Page View", metadata)
    }

    /**
     * Sends no Google Analytics hit. adView is used as the Cxense event type and as the Firebase
     * "name". A null adView leaves "name" out, and the Firebase event goes out as "adview_event".
     */
    fun trackAdViewEvent(adView: String?, event: String) {
        FirebaseCrashlytics.getInstance().log("trackAdViewEvent=$event")
        val metadata = HashMap<String, String>()

        adView?.let {
            metadata["name"] = it
        }
        metadata["eventName"] = event

        trackAdViewCxenseInsight(adView, event)

        trackEventFirebase("AdView event", metadata)
    }

    /**
     * Adds the event under the "Event name" custom parameter on top of the default app parameters.
     */
    private fun trackAdViewCxenseInsight(adView: String?, event: String) {
        val eventBuilder = setDefaultCustomParameterCxenseInsight(MyEventBuilder(adView))
        eventBuilder.setCustomParameter("Event name", event)

        FirebaseCrashlytics.getInstance().log("CxenseInsight Event=${eventBuilder.build()}")
        mCxenseInsightTracker!!.trackEvent(eventBuilder.build())
    }

    /**
     * properties are merged after "name", so a "name" key in properties replaces pageName in the
     * Firebase map. The same properties are set on the Google Analytics hit and become Cxense
     * custom parameters. This overload uses !! on the Google tracker, so it throws before
     * initialize.
     */
    fun trackPageView(pageName: String, url: String, properties: HashMap<String, String>) {
        FirebaseCrashlytics.getInstance().log("trackPageView=$pageName with properties=$properties")
        val metadataForFabric = HashMap<String, String>()
        metadataForFabric["name"] = pageName
        metadataForFabric.putAll(properties)
        mAnalyticsTracker!!.setScreenName(pageName)
        val viewBuilder = HitBuilders.AppViewBuilder().setAll(properties)
        mAnalyticsTracker!!.send(viewBuilder.build())

        trackPageViewCxenseInsight(url, properties)

        trackEventFirebase("Page View", metadataForFabric)
    }

    /**
     * A null network or target is replaced by "no-network" or "no-url" in the map sent to comScore
     * and Firebase. The raw nullable values go to the Google Analytics SocialBuilder and to
     * Cxense, and Cxense simply omits them when they are null.
     */
    fun trackShare(network: String?, target: String?) {
        FirebaseCrashlytics.getInstance().log("trackShare network=$network target=$target")
        val metadataForFabric = HashMap<String, String>().apply {
            this["name"] = "share"
            this["network"] = network ?: "no-network"
            this["url"] = target ?: "no-url"
        }

        Analytics.notifyHiddenEvent(metadataForFabric)
        mAnalyticsTracker!!.send(
            HitBuilders.SocialBuilder().setNetwork(network).setAction("Share")
                .setTarget(target).build()
        )

        // With an empty map, the Cxense event carries only the default parameters plus Target and
        // Network.
        trackShareCxenseInsight(target, network, HashMap<String, String>())

        trackEventFirebase("share", metadataForFabric)
    }

    /**
     * Builds the map from whichever arguments are non-null, then marks comScore UX as inactive. It
     * then sends a Google Analytics "media action" event labelled with event.text, a Cxense custom
     * event and a Firebase event. For example, ADDED_TO_QUEUE reaches Firebase as
     * "queue_audio_news_added".
     */
    fun trackAudioNoteEvent(title: String?, contentId: String?, audioUrl: String?, event: AudioNoteTrackEvent) {
        val properties = getQueueProperties(title, contentId, audioUrl)
        FirebaseCrashlytics.getInstance().log("trackAudioStop properties=$properties")

        Analytics.notifyUxInactive()
        event.text.let {
            if (mAnalyticsTracker != null) {
                val eventBuilder = HitBuilders.EventBuilder()
                    .setCategory("Android App")
                    .setAction("media action").setLabel(it)
                eventBuilder.setAll(properties)
                mAnalyticsTracker?.send(eventBuilder.build())
            }

            trackCustomCxenseInsight(it, properties)

            trackEventFirebase(it, properties)
        }
    }

    /**
     * Generic form of the media-action event: the caller's name is used as the Google Analytics
     * label, the Cxense id and the Firebase name. comScore UX is marked inactive first.
     */
    fun trackEvent(event: String, properties: HashMap<String, String>) {
        FirebaseCrashlytics.getInstance().log("trackAudioStop properties=$properties")

        Analytics.notifyUxInactive()
        if (mAnalyticsTracker != null) {
            val eventBuilder = HitBuilders.EventBuilder()
                .setCategory("Android App")
                .setAction("media action").setLabel(event)
            eventBuilder.setAll(properties)
            mAnalyticsTracker?.send(eventBuilder.build())
        }

        trackCustomCxenseInsight(event, properties)

        trackEventFirebase(event, properties)
    }

    /**
     * The queue properties are:
     * title
     * content_id
     * audio_url
     */
    private fun getQueueProperties(title: String?, contentId: String?, audioUrl: String?): HashMap<String, String> {
        // Null arguments are left out instead of being stored as empty strings. With all three
        // null the map is empty, and Firebase then logs the event with a null bundle.
        val properties = HashMap<String, String>()
        title?.let {
            properties["title"] = it
        }
        contentId?.let {
            properties["content_id"] = it
        }
        audioUrl?.let {
            properties["audio_url"] = it
        }
        return properties
    }

    /**
     * Adds internetConnectionType directly into the caller's map, so the caller sees that key
     * after the call. The Cxense event id "live_stream_start" is the same id trackAudioStop later
     * reports active time under.
     */
    fun trackAudioStart(properties: HashMap<String, String>) {
        FirebaseCrashlytics.getInstance().log("trackVideoStart properties=$properties")

        properties["internetConnectionType"] = ConnectivityUtil.getConnectionType()
        Analytics.notifyUxActive()
        if (mAnalyticsTracker != null) {
            val eventBuilder = HitBuilders.EventBuilder()
                .setCategory("Android App")
                .setAction("media action").setLabel("live_stream_start")
            eventBuilder.setAll(properties)
            mAnalyticsTracker!!.send(eventBuilder.build())
        }

        trackCustomCxenseInsight("live_stream_start", properties)

        trackEventFirebase("live_stream_start", properties)
    }

    /**
     * Reports only to Firebase, with the map passed through unchanged apart from truncating long
     * values.
     */
    fun trackOnPlayerError(properties: HashMap<String, String>) {
        trackEventFirebase("player_error", properties)
    }

    /**
     * Mirrors trackAudioStart. After the stop event it calls trackActiveTime with the start
     * event's id, so the active time is attributed to the matching "live_stream_start" Cxense
     * event.
     */
    fun trackAudioStop(properties: HashMap<String, String>) {
        FirebaseCrashlytics.getInstance().log("trackAudioStop properties=$properties")

        Analytics.notifyUxInactive()
        if (mAnalyticsTracker != null) {
            val eventBuilder = HitBuilders.EventBuilder()
                .setCategory("Android App")
                .setAction("media action").setLabel("live_stream_stop")
            eventBuilder.setAll(properties)
            mAnalyticsTracker!!.send(eventBuilder.build())
        }

        trackCustomCxenseInsight("live_stream_stop", properties)
        trackActiveTimeCxenseInsight("live_stream_start")

        trackEventFirebase("live_stream_stop", properties)
    }

    /**
     * The Google Analytics action here is "social action" rather than "media action". Cxense gets
     * the spaced name, and Firebase is given the underscore form directly.
     */
    fun trackWhatsAppIntent(properties: HashMap<String, String>) {
        FirebaseCrashlytics.getInstance().log("trackAudioStop properties=$properties")

        Analytics.notifyUxInactive()
        if (mAnalyticsTracker != null) {
            val eventBuilder = HitBuilders.EventBuilder()
                .setCategory("Android App")
                .setAction("social action")
                .setLabel("whatsapp message")
            eventBuilder.setAll(properties)
            mAnalyticsTracker?.send(eventBuilder.build())
        }

        trackCustomCxenseInsight("whatsapp message", properties)

        trackEventFirebase("whatsapp_message", properties)
    }

    /**
     * "live_stream_start" starts the heartbeat, which does nothing if it is already running.
     * "live_stream_stop" cancels it. Any other or null event leaves the timer as it is. Every
     * status change is logged to Firebase, and the whole info object is written to the Crashlytics
     * log as Gson JSON.
     */
    fun trackAudioStatus(context: Context?, trackingAudioInfo: TrackingAudioInfo) {
        when (trackingAudioInfo.event) {
            "live_stream_start" -> {
                schedulePlayingTimer(trackingAudioInfo)
            }
            "live_stream_stop" -> {
                clearPlayingTimer()
            }
        }

        trackEventFirebase("player_status_changed", getTrackingAudioInfoAsMap(trackingAudioInfo))

        FirebaseCrashlytics.getInstance().log("trackAudioStatus trackingAudioInfo=${Gson().toJson(trackingAudioInfo)}")
    }

    /**
     * Handler() binds to the calling thread's Looper, so this must run on a thread that has one.
     * The runnable captures trackingAudioInfo from the start that created the timer. Later starts
     * return early, so they keep the first streamingFile until the timer is cleared.
     */
    private fun schedulePlayingTimer(trackingAudioInfo: TrackingAudioInfo) {
        if (handler == null) {
            handler = Handler()
            // Sends a heartbeat event every minute while playing
            val runnable: Runnable = object : Runnable {
                override fun run() {
                    // The map is rebuilt on each tick, so the connection type and program title
                    // reflect their values at send time.
                    val properties = HashMap<String,String>().apply {
                        this["internetConnectionType"] = ConnectivityUtil.getConnectionType()
                        this["isLiveFeed"] = "false"
                        this["audioURL"] = trackingAudioInfo.streamingFile ?: "no-audio-url"
                        if (currentProgramTitle != null && currentProgramTitle != "") {
                            this["programName"] = currentProgramTitle!!
                        } else {
                            this["programName"] = PARAM_NOT_SET_YET
                        }
                    }

                    trackEventFirebase("playing_heartbeat", properties)

                    // Reschedules itself 60000 ms after each run. This repeats until
                    // clearPlayingTimer removes the pending callback.
                    handler!!.postDelayed(this, 60000)
                }
            }
            // post runs the first heartbeat as soon as the Looper reaches it, not a minute later.
            handler!!.post(runnable)
        }
    }

    /**
     * qosInfo and bitrate are added via toString only when non-null. streaming falls back to
     * "no-streaming", device is always Build.MODEL, and status appears only when event is
     * non-null.
     */
    private fun getTrackingAudioInfoAsMap(trackingAudioInfo: TrackingAudioInfo) : HashMap<String, String> {
        val map = HashMap<String,String>()
        if (trackingAudioInfo.qosInfo != null) {
            map["qosInfo"] = trackingAudioInfo.qosInfo.toString()
        }
        if (trackingAudioInfo.bitrate != null) {
            map["bitrate"] = trackingAudioInfo.bitrate.toString()
        }

        map["streaming"] = trackingAudioInfo.streamingFile ?: "no-streaming"
        map["device"] = Build.MODEL
        trackingAudioInfo.event?.let{
            map["status"] = it
        }

        return map
    }

    /**
     * Same flow as trackAudioStart but labelled "video start". Unlike the audio path, it does not
     * add the connection type to the map.
     */
    fun trackVideoStart(properties: HashMap<String, String>) {
        FirebaseCrashlytics.getInstance().log("trackVideoStart properties=$properties")
        Analytics.notifyUxActive()
        if (mAnalyticsTracker != null) {
            val eventBuilder = HitBuilders.EventBuilder()
                .setCategory("Android App")
                .setAction("media action").setLabel("video start")
            eventBuilder.setAll(properties)
            mAnalyticsTracker!!.send(eventBuilder.build())
        }

        trackCustomCxenseInsight("video start", properties)

        trackEventFirebase("video_start", properties)
    }

    /**
     * Uses its own Google Analytics action. The Cxense id "chromecast playback start" is the id
     * trackCastStop reports active time under.
     */
    fun trackCastStart(properties: HashMap<String, String>){
        FirebaseCrashlytics.getInstance().log("trackChromecastStart properties=$properties")

        Analytics.notifyUxActive()
        if (mAnalyticsTracker != null) {
            val eventBuilder = HitBuilders.EventBuilder()
                    .setCategory("Android App")
                    .setAction("chromecast playback start").setLabel("chromecast start")
            eventBuilder.setAll(properties)
            mAnalyticsTracker!!.send(eventBuilder.build())
        }

        trackCustomCxenseInsight("chromecast playback start", properties)

        trackEventFirebase("chromecast_playback_start", properties)
    }

    /**
     * Sends the stop event first, then reports Cxense active time under the cast start id, as
     * trackAudioStop does for streams.
     */
    fun trackCastStop(properties: HashMap<String, String>) {
        FirebaseCrashlytics.getInstance().log("trackChromecastStop properties=$properties")
        Analytics.notifyUxInactive()
        if (mAnalyticsTracker != null) {
            val eventBuilder = HitBuilders.EventBuilder()
                .setCategory("Android App")
                .setAction("chromecast playback stop").setLabel("chromecast stop")
            eventBuilder.setAll(properties)
            mAnalyticsTracker!!.send(eventBuilder.build())
        }

        trackCustomCxenseInsight("chromecast playback stop", properties)
        trackActiveTimeCxenseInsight("chromecast playback start")

        trackEventFirebase("chromecast_playback_stop", properties)
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending post on this handler, including the
     * heartbeat. Clearing the field lets the next start create a fresh timer. Calling this when no
     * timer is running does nothing.
     */
    private fun clearPlayingTimer() {
        if (handler != null) {
            handler!!.removeCallbacksAndMessages(null)
            handler = null
        }
    }

    /**
     * Stops the heartbeat while the stream is cut. Nothing here restarts it; that happens only
     * through trackAudioStatus with "live_stream_start".
     */
    fun trackStreamingCutStarted(
        streamingInfoListener: StreamingInfoListener?
    ) {
        clearPlayingTimer()
        trackEventFirebase(
            "streaming_cut_started",
            getPlayerAnalyticsProperties(streamingInfoListener)
        )
    }

    /**
     * bufferingInterruptionDuration is in milliseconds, as the interruptionDurationMs key shows.
     * Example: 1500 becomes bufferingInterruptionDuration "1", interruptionDurationMs 1500 and
     * range "1001-2000". The event is logged straight to Firebase, skipping trackEventFirebase, so
     * the Long survives and values are not truncated.
     */
    fun trackStreamingCutEnded(
        streamingInfoListener: StreamingInfoListener?,
        bufferingInterruptionDuration: Long
    ) {
        val properties = getPlayerAnalyticsProperties(streamingInfoListener)

        // Add extra properties:
        val bundle = Bundle()
        // Copies every player property as a string before the duration fields are added.
        for ((key, value) in properties) {
            bundle.putString(key, value)
        }
        // Integer division truncates, so any cut shorter than 1000 ms reports "0".
        val durationInSeconds = (bufferingInterruptionDuration / 1000).toString()
        bundle.putString("bufferingInterruptionDuration", durationInSeconds )
        bundle.putLong("interruptionDurationMs", bufferingInterruptionDuration)
        bundle.putString("bufferingInterruptionRange", BufferingDurationRanges.getRange(bufferingInterruptionDuration))

        mFirebaseAnalytics?.logEvent("streaming_cut_ended", bundle)

        // Only the seconds value joins the map passed to Crashlytics; the range and the
        // millisecond value stay Firebase-only.
        properties["bufferingInterruptionDuration"] = durationInSeconds

        trackNonFatalException("streaming_cut_ended", properties)
    }

    // Reports the event as a non-fatal exception whose stack trace carries the event name and properties
    private fun trackNonFatalException(event: String, properties: HashMap<String, String>) {
        val exception = Exception()

        val stackTraceElement = StackTraceElement(
            event,
            "",
            "",
            0
        )

        val stackTraceList = mutableListOf(stackTraceElement)

        // Each property becomes one frame, with the key as the class and the value as the method
        // name. HashMap iteration order decides the frame order.
        for ((key, value) in properties) {
            val stackTraceElementCurrent = StackTraceElement(
                key,
                value,
                "",
                0
            )
            stackTraceList.add(stackTraceElementCurrent)
        }

        exception.stackTrace = stackTraceList.toTypedArray()

        // Records a non-fatal report without throwing, so playback code continues normally.
        FirebaseCrashlytics.getInstance().recordException(exception)
    }

    /**
     * The old and new URLs are included only when non-null. current_connection is always present.
     */
    fun trackP2PUse(oldUrl: String?, newUrl: String?) {
        val properties = HashMap<String, String>()
        oldUrl?.let{
            properties["old_url"] = oldUrl
        }

        newUrl?.let{
            properties["new_url"] = newUrl
        }

        properties["current_connection"] = ConnectivityUtil.getConnectionType()

        trackEventFirebase("debug_got_p2p_url", properties)
    }

    /**
     * Page views use typ "pgv", with the url in "loc". The default app parameters are applied
     * before the caller's metadata.
     */
    private fun trackPageViewCxenseInsight(name: String, metadata: HashMap<String, String>) {
        val eventBuilder = MyEventBuilder()
        eventBuilder.set("loc", name)
        val builderWithProps = setPropertiesCxenseInsight(setDefaultCustomParameterCxenseInsight(eventBuilder), metadata)

        FirebaseCrashlytics.getInstance().log("CxenseInsight Event=${builderWithProps.build()}")

        mCxenseInsightTracker!!.trackEvent(builderWithProps.build())
    }

    private fun trackShareCxenseInsight(target: String?, network: String?, properties: HashMap<String, String>) {
        val eventBuilder = setDefaultCustomParameterCxenseInsight(MyEventBuilder("Share"))
        target?.let{
            eventBuilder.setCustomParameter("Target", target)
        }

        network?.let {
            eventBuilder.setCustomParameter("Network", network)
        }

        val builderWithProps = setPropertiesCxenseInsight(eventBuilder, properties)

        FirebaseCrashlytics.getInstance().log("CxenseInsight Event=${builderWithProps.build()}")

        mCxenseInsightTracker!!.trackEvent(builderWithProps.build())
    }

    /**
     * Unlike the page view and share helpers, this passes the id to trackEvent alongside the built
     * event.
     */
    private fun trackCustomCxenseInsight(id: String, properties: HashMap<String, String>) {
        val eventBuilder = setPropertiesCxenseInsight(setDefaultCustomParameterCxenseInsight(MyEventBuilder(id)), properties)

        FirebaseCrashlytics.getInstance().log("CxenseInsight Event=${eventBuilder.build()}")

        mCxenseInsightTracker!!.trackEvent(id, eventBuilder.build())
    }

    /**
     * Called by the stop methods with the id of the matching start event.
     */
    private fun trackActiveTimeCxenseInsight(id: String) {
        mCxenseInsightTracker!!.trackActiveTime(id)
    }

    /**
     * Stamps a fixed app name, version and build number onto every Cxense event built by these
     * helpers.
     */
    private fun setDefaultCustomParameterCxenseInsight(eventBuilder: MyEventBuilder): MyEventBuilder {
        eventBuilder.setCustomParameter("gaa-appName", "FM UNA")
        eventBuilder.setCustomParameter("gaa-appVersion", "1.1.1")
        eventBuilder.setCustomParameter("gaa-appBuildNumber", 1631888632.toString())
        return eventBuilder
    }

    /**
     * Each map entry becomes a Cxense custom parameter under its own key.
     */
    private fun setPropertiesCxenseInsight(eventBuilder: MyEventBuilder, properties: HashMap<String, String>): MyEventBuilder {
        if (properties.isNotEmpty()) {
            for ((name, value) in properties) {
                eventBuilder.setCustomParameter(name, value)
            }
        }
        return eventBuilder
    }

    /**
     * A null id logs nothing. The name is lowercased and spaces become underscores, so "AdView
     * event" becomes "adview_event". Any value of 100 or more characters is cut to its first 99; a
     * 120-character URL is sent as 99 characters. An empty map logs the event with a null bundle.
     */
    private fun trackEventFirebase(id: String?, properties: HashMap<String, String>) {
        id?.let {
            val fixedId = it.lowercase().replace(" ", "_")
            if (properties.isNotEmpty()) {
                val bundle = Bundle()
                for ((name, value) in properties) {
                    var fixedValue = value
                    if (value.length >= 100) {
                        fixedValue = fixedValue.substring(0, 99)
                    }
                    bundle.putString(name, fixedValue)
                }
                mFirebaseAnalytics?.logEvent(fixedId, bundle)
            } else {
                mFirebaseAnalytics?.logEvent(fixedId, null)

            }
        }
    }

    /**
     * Buckets a buffering interruption in milliseconds into a label for Firebase. getRange tests
     * upper bounds in ascending order, and the first match wins: 300 gives "0-300", 301 gives
     * "301-600", 5000 gives "2000-5000" and 5001 gives "5001+ (>5001)". Negative values fall into
     * "0-300".
     */
    enum class BufferingDurationRanges(private val text: String) {
        from0to300("0-300"),
        from301to600("301-600"),
        from601to1000("601-1000"),
        from1001to2000("1001-2000"),
        from2000to5000("2000-5000"),
        moreThan5001("5001+ (>5001)");

        override fun toString(): String {
            return text
        }

        companion object {
            fun getRange(bufferingInterruptionDuration: Long): String {
                return if (bufferingInterruptionDuration <= 300) {
                    from0to300.toString()
                } else if (bufferingInterruptionDuration <= 600) {
                    from301to600.toString()
                } else if (bufferingInterruptionDuration <= 1000) {
                    from601to1000.toString()
                } else if (bufferingInterruptionDuration <= 2000) {
                    from1001to2000.toString()
                } else if (bufferingInterruptionDuration <= 5000) {
                    from2000to5000.toString()
                } else {
                    moreThan5001.toString()
                }
            }
        }
    }

    companion object {
        /**
         * The shared instance that trackEventAdView forwards to.
         */
        var instance = AnalyticsManager()
        private val TAG = AnalyticsManager::class.simpleName

        const val LIVE_NOW_PAGE_VIEWED = "Pantalla Vivo"
        const val PROGRAMS_PAGE_VIEWED = "Pantalla Programas"
        const val NEWS_DETAIL_VIEWED = "news_detail_viewed"
        const val EVENT_TRIVIA_RESULTS = "trivia_results"
        const val EVENT_STREAMING_CUT_STARTED = "streaming_cut_started"
        const val EVENT_STREAMING_CUT_ENDED = "streaming_cut_ended"
        const val GUIDE_PAGE_VIEWED = "Pantalla Grilla"
        const val NOTE_DETAIL_PAGE_VIEWED = "Pantalla Detalle Nota"
        const val NOTIFICATIONS = "Pantalla Notificaciones"
        const val LOGIN = "Pantalla Login"
        const val REGISTER = "Pantalla Registro"
        const val ACCOUNT = "Pantalla Cuenta"
        const val PROGRAM_DETAIL = "Detalle Programa"
        /**
         * Sent as programName by the heartbeat when currentProgramTitle is null or empty.
         */
        const val PARAM_NOT_SET_YET = "<empty>"

        /**
         * Snapshots the shared player's state plus network details. With no player, only the
         * listener and network fields are present. bufferRemaining is bufferedPosition minus
         * currentPosition; for example, 30000 and 25000 give "5000". playBackError is the error's
         * toString, which reads "null" when there is no error.
         */
        fun getPlayerAnalyticsProperties(
            streamingInfoListener: StreamingInfoListener?
        ): HashMap<String, String>  {
            val properties = HashMap<String, String>()
            val player = CustomPlayer.instance.player
            player?.let{
                properties["playbackState"] = player.playbackState.toString()
                properties["currentPosition"] = player.currentPosition.toString()
                properties["bufferedPosition"] = player.bufferedPosition.toString()
                properties["bufferRemaining"] = (player.bufferedPosition - player.currentPosition).toString()
                properties["bufferedPercentage"] = player.bufferedPercentage.toString()
                properties["playBackError"] = player.playbackError.toString()
                // The cause message is added only when an error and its cause both exist. A cause
                // with no message is stored as an empty string.
                if(player.playbackError != null) {
                    if (player.playbackError!!.cause != null) {
                        properties["playBackErrorCause"] =
                            player.playbackError!!.cause!!.message ?: ""
                    }
                }
            }
            // observedBitrate is included only when a listener is supplied.
            streamingInfoListener?.let {
                properties["observedBitrate"] = streamingInfoListener.observedBitrate.toString()
            }
            properties["isConnected"] = NetworkUtil.isConnected(MyApplication.instance).toString()
            properties["time"] = TimeUtil.getCurrentDateTime()
            properties["ip"] = NetworkReceiver.lastIp
            properties["internetConnectionType"] = ConnectivityUtil.getConnectionType()
            // mobileConnectionType is added only when the connection type equals
            // MOBILE_CONNECTION.
            if (ConnectivityUtil.getConnectionType() == ConnectivityUtil.MOBILE_CONNECTION) {
                properties["mobileConnectionType"] =
                        ConnectivityUtil.getMobileConnectionType()
            }
            return properties
        }

        /**
         * Static shortcut so callers can report ad view events without reaching instance. It
         * passes the enum's toString as the event name.
         */
        fun trackEventAdView(adView: String?, eventsAdView: BaseActivity.EventsAdView) {
            instance.trackAdViewEvent(adView, eventsAdView.toString())
        }

    }

}
