package com.cydadex.radios.lared.network

import android.content.Context
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.DiskBasedCache
import com.android.volley.toolbox.HurlStack
import com.cydadex.radios.lared.MyApplication
import java.io.File

/**
 * Holds the app's single Volley queue, built on the application context so no activity is kept
 * alive by it.
 */
class RequestManager private constructor(context: Context) {

    private val requestQueue: RequestQueue = RequestQueue(
        DiskBasedCache(File(context.cacheDir, CACHE_DIRECTORY)),
        BasicNetwork(HurlStack(HurlStack.UrlRewriter { url -> rewriteUrl(url) }))
    ).apply { start() }

    fun <T> addToRequestQueue(request: Request<T>): Request<T> {
        return requestQueue.add(request)
    }

    companion object {
        private const val CACHE_DIRECTORY = "volley"

        /**
         * Java system property naming a base address that replaces every request's scheme, for
         * example http://127.0.0.1:8080. Unset or blank leaves URLs as they are.
         */
        const val BACKEND_PROPERTY = "lared.backend"

        private val SCHEME = Regex("^https?://", RegexOption.IGNORE_CASE)

        @Volatile
        private var instance: RequestManager? = null

        /**
         * The first call needs a context; a null one falls back to the application instance.
         */
        @JvmStatic
        fun getInstance(context: Context?): RequestManager {
            instance?.let { return it }
            return synchronized(this) {
                instance ?: run {
                    val appContext = context?.applicationContext ?: context ?: MyApplication.instance
                        ?: throw IllegalStateException("RequestManager needs a context on first use")
                    RequestManager(appContext).also { instance = it }
                }
            }
        }

        /**
         * https://HOST/PATH?Q becomes ${lared.backend}/HOST/PATH?Q (http too). The property is read
         * on every request; URLs already on the backend are left alone.
         */
        @JvmStatic
        fun rewriteUrl(url: String): String {
            val backend = System.getProperty(BACKEND_PROPERTY)?.trim()?.trimEnd('/')
            if (backend.isNullOrEmpty() || url.startsWith("$backend/")) {
                return url
            }
            val scheme = SCHEME.find(url) ?: return url
            return backend + "/" + url.substring(scheme.range.last + 1)
        }
    }
}
