package com.cydadex.radios.lared

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.app.Activity
import android.app.Application
import org.robolectric.RuntimeEnvironment
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.cydadex.radios.lared.player.CustomPlayer
import com.cydadex.radios.lared.player.StreamingService
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** The backend replacement, started once per test run on a free port, with lared.backend set. */
object TestBackend {
    val server: BackendServer by lazy {
        BackendServer.start(0).also { System.setProperty("lared.backend", it.baseUrl()) }
    }
}

/**
 * Base of the tests: the backend is running before the application starts, and binding
 * StreamingService hands over the service's own binder, as the host does.
 */
abstract class AppTest {
    lateinit var streamingService: ServiceController<StreamingService>

    @Before
    fun bindStreamingServiceAsTheHostDoes() {
        val app: Application = RuntimeEnvironment.getApplication()
        val intent = Intent(app, StreamingService::class.java)
        streamingService = Robolectric.buildService(StreamingService::class.java, intent).create()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                ComponentName(app, StreamingService::class.java), streamingService.get().onBind(intent))
    }

    /** A live player left behind would go on reading the endless live stream. */
    @After
    fun releaseTheLivePlayer() {
        CustomPlayer.instance.release()
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            TestBackend.server
        }
    }
}

/** The home feed's list in the live screen: the <fragment> tag gives its RecyclerView the fragment's id. */
fun homeFeed(activity: Activity): RecyclerView? = activity.findViewById(R.id.live_now_home_fragment)

/** Runs the main looper until [done] holds or [timeoutMs] passes; answers [done]'s last value. */
fun idleUntil(timeoutMs: Long = 5000, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        if (System.currentTimeMillis() > end) return false
        Thread.sleep(20)
    }
}
