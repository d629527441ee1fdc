/*
 * Builds Volley GET requests for paged news lists, per-program news lists and one article's
 * detail, queues them through RequestManager, and turns each JSON response into News objects for
 * the caller's listener. Each public method builds a URL on the same static host and creates a
 * JsonObjectRequest. Its success callback parses the body, and its error callback wraps the Volley
 * error in a RequestException. The method then logs the final URL and enqueues the request.
 * Parsing is all-or-nothing: any missing key or wrong value type throws JSONException, which goes
 * to onError, and nothing partial is delivered. The two list parsers map each article the same
 * way, so a change to one usually belongs in the other.
 */
package com.cydadex.radios.lared.network.api

import android.content.Context
import android.net.Uri
import android.util.Log
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.cydadex.radios.lared.network.RequestEntityListListener
import com.cydadex.radios.lared.network.RequestEntityListener
import com.cydadex.radios.lared.network.RequestException
import com.cydadex.radios.lared.network.RequestManager
import com.cydadex.radios.lared.network.api.model.BodyItem
import com.cydadex.radios.lared.network.api.model.MediaItem
import com.cydadex.radios.lared.network.api.model.News
import org.json.JSONException

/**
 * News API Client
 */
object NewsApiClient {

    /**
     * Log tag for the request URLs and raw responses logged below.
     */
    private val TAG = NewsApiClient::class.java.simpleName

    /**
     * NEWS_URI_CODE is used twice: as the last path segment of the general news URL and as the key
     * of the response object holding newsArticles, so both uses must change together.
     */
    private const val NEWS_URI = "2.0/public/articles/page/"
    private const val NEWS_URI_CODE = "267"
    private const val PROGRAM_NEWS_URI = "2.0/public/articles/groups/"
    private const val NEWS_DETAIL_URI = "2.0/public/articles/"
    /**
     * Page size used by the overloads that take no count.
     */
    private const val DEFAULT_NEWS_LIMIT = 20


    /**
     * Get news list
     * @param context Context
     * @param page Page number to load. -1 to leave the page out of the request.
     * @param listener Callback
     */
    fun getNews(context: Context?, page: Int, listener: RequestEntityListListener<News>) {
        // Delegates with DEFAULT_NEWS_LIMIT as the count.
        getNews(context, DEFAULT_NEWS_LIMIT, page, listener)
    }

    /**
     * Get news list
     * @param context Context
     * @param count Number of news per page
     * @param page Page number to load. -1 to leave the page out of the request.
     * @param listener Callback
     */
    fun getNews(context: Context?,
                count: Int,
                page: Int,
                listener: RequestEntityListListener<News>) {

        val url = Uri.parse("https://static.radio-app.example/$NEWS_URI$NEWS_URI_CODE")
                .buildUpon().let {
            // Only the exact value -1 skips the parameter; 0 and other negative values are sent as
            // they are.
            if (page != -1) {
                it.appendQueryParameter("page", "$page")
            } else {
                it
            }
        }.appendQueryParameter("size", "$count")
                .build()
                .toString()

        // A null request body makes this a GET; Volley parses the reply into a JSONObject before
        // calling the listener below.
        val request: JsonObjectRequest = JsonObjectRequest(url, null,
                Response.Listener { response ->
                    Log.d(TAG, "API Response: $response")

                    val newsList: MutableList<News> = mutableListOf()
                    try {
                        // A missing newsArticles inside that object gives an empty list, not an
                        // error. If the object itself is absent, getJSONObject throws and the
                        // catch below reports onError instead.
                        if (!response.getJSONObject(NEWS_URI_CODE).has("newsArticles")) {
                            Log.d(TAG, "No value for newsArticles")
                            listener.onResponse(newsList)
                            return@Listener
                        }

                        val newsArray = response.getJSONObject(NEWS_URI_CODE)
                                .getJSONArray("newsArticles")
                        (0 until newsArray.length()).forEach { index ->
                            val newsJson = newsArray.getJSONObject(index)
                            // id, title, caption, publicationDate, thumbnails and groups are all
                            // required; one article lacking any of them fails the whole page.
                            val newsItem = News().apply {
                                id = newsJson.getString("id")
                                title = newsJson.getString("title")
                                subtitle = newsJson.getString("caption")
                                time = newsJson.getString("publicationDate")

                                // Only thumbnails whose type.type is "imagen" are read. Within
                                // them, a "Regular" file sets thumbUrl and an "Unico" file sets
                                // imageUrl. When several files match, the last one across all
                                // thumbnails wins. When none match, the field keeps News's
                                // default.
                                val thumbnailsArray = newsJson.getJSONArray("thumbnails")
                                (0 until thumbnailsArray.length()).forEach { idx ->
                                    if (thumbnailsArray.getJSONObject(idx)
                                                    .getJSONObject("type").getString("type") == "imagen") {
                                        val filesArray = thumbnailsArray.getJSONObject(idx)
                                                .getJSONArray("files")
                                        (0 until filesArray.length()).forEach { fileIdx ->
                                            val size: String = filesArray.getJSONObject(fileIdx).getString("size")
                                            if (size == "Regular") {
                                                thumbUrl = filesArray.getJSONObject(fileIdx).getString("url")
                                            }
                                            if (size == "Unico") {
                                                imageUrl = filesArray.getJSONObject(fileIdx).getString("url")
                                            }
                                        }
                                    }
                                }

                                // programName comes from the last group whose id_tipo_agrupador
                                // equals 16; getInt throws if a group lacks that key, which fails
                                // the whole list.
                                val groupsArray = newsJson.getJSONArray("groups")
                                (0 until groupsArray.length()).forEach { idx ->
                                    if (groupsArray.getJSONObject(idx).getInt("id_tipo_agrupador") == 16) {
                                        programName = groupsArray.getJSONObject(idx).getString("descripcion")
                                    }
                                }
                            }

                            // Articles keep the response's array order.
                            newsList.add(newsItem)
                        }
                    } catch (e: JSONException) {
                        // The listener gets onError and then a return, so onResponse is never
                        // called after a parse failure, and articles parsed before it are dropped.
                        listener.onError(RequestException("Invalid response format"))
                        e.printStackTrace()
                        return@Listener
                    }

                    listener.onResponse(newsList)
                },
                Response.ErrorListener { error ->
                    listener.onError(RequestException(error))
                })

        // request.url already includes the query parameters added above.
        Log.d(TAG, "API Request: ${request.url}")

        // Enqueuing is asynchronous: this method returns before either listener callback runs.
        RequestManager.getInstance(context).addToRequestQueue(request)
    }


    /**
     * Get news list from a program id
     * @param context Context
     * @param programId Program id
     * @param page Page number to load. -1 to leave the page out of the request.
     * @param listener Callback
     */
    fun getProgramNews(context: Context?, programId: String, page: Int, listener: RequestEntityListListener<News>) {
        // Delegates with DEFAULT_NEWS_LIMIT as the count.
        getProgramNews(context, programId, DEFAULT_NEWS_LIMIT, page, listener)
    }

    /**
     * Get news list from a program id
     * @param context Context
     * @param programId Program id
     * @param count Number of news per page
     * @param page Page number to load. -1 to leave the page out of the request.
     * @param listener Callback
     */
    fun getProgramNews(context: Context?,
                       programId: String,
                       count: Int,
                       page: Int,
                       listener: RequestEntityListListener<News>) {

        // Here size comes before page. Example: programId "abc", count 10 and page 3 give
        // .../2.0/public/articles/groups/abc?size=10&page=3. The programId is inserted into the
        // path by string templating before parsing, not added as an encoded segment.
        val url = Uri.parse("https://static.radio-app.example/$PROGRAM_NEWS_URI$programId")
                .buildUpon()
                .appendQueryParameter("size", "$count")
                .let {
                    // Same -1 sentinel as getNews: only -1 omits the page parameter.
                    if (page != -1) {
                        it.appendQueryParameter("page", "$page")
                    } else {
                        it
                    }
                }
                .build()
                .toString()

        val request: JsonObjectRequest = JsonObjectRequest(url, null,
                Response.Listener { response ->
                    Log.d(TAG, "API Response: $response")
                    val newsList: MutableList<News> = mutableListOf()
                    try {
                        // Unlike getNews, newsArticles is read from the top level and is required.
                        // If it is missing, the caller gets onError rather than an empty list.
                        val newsArray = response.getJSONArray("newsArticles")
                        (0 until newsArray.length()).forEach { index ->
                            val newsJson = newsArray.getJSONObject(index)
                            // Per-article mapping identical to getNews: same required keys, the
                            // same "imagen" thumbnail and Regular/Unico file rules, and
                            // programName from group type 16.
                            val newsItem = News().apply {
                                id = newsJson.getString("id")
                                title = newsJson.getString("title")
                                subtitle = newsJson.getString("caption")
                                time = newsJson.getString("publicationDate")

                                val thumbnailsArray = newsJson.getJSONArray("thumbnails")
                                (0 until thumbnailsArray.length()).forEach { idx ->
                                    if (thumbnailsArray.getJSONObject(idx)
                                                    .getJSONObject("type").getString("type") == "imagen") {
                                        val filesArray = thumbnailsArray.getJSONObject(idx)
                                                .getJSONArray("files")
                                        (0 until filesArray.length()).forEach { fileIdx ->
                                            val size: String = filesArray.getJSONObject(fileIdx).getString("size")
                                            if (size == "Regular") {
                                                thumbUrl = filesArray.getJSONObject(fileIdx).getString("url")
                                            }
                                            if (size == "Unico") {
                                                imageUrl = filesArray.getJSONObject(fileIdx).getString("url")
                                            }
                                        }
                                    }
                                }

                                val groupsArray = newsJson.getJSONArray("groups")
                                (0 until groupsArray.length()).forEach { idx ->
                                    if (groupsArray.getJSONObject(idx).getInt("id_tipo_agrupador") == 16) {
                                        programName = groupsArray.getJSONObject(idx).getString("descripcion")
                                    }
                                }
                            }

                            newsList.add(newsItem)
                        }
                    } catch (e: JSONException) {
                        // Same failure contract as getNews: onError once and no partial list.
                        listener.onError(RequestException("Invalid response format"))
                        e.printStackTrace()
                        return@Listener
                    }

                    // An empty newsArticles array yields an empty list here.
                    listener.onResponse(newsList)
                },
                Response.ErrorListener { error ->
                    listener.onError(RequestException(error))
                })

        Log.d(TAG, "API Request: ${request.url}")

        RequestManager.getInstance(context).addToRequestQueue(request)
    }


    /**
     * Get news detail
     * @param context Context
     * @param newsId News id
     * @param listener Callback
     */
    fun getNewsDetail(context: Context?, newsId: String, listener: RequestEntityListener<News>) {

        val url = Uri.parse("https://static.radio-app.example/$NEWS_DETAIL_URI$newsId")
                .buildUpon()
                .appendQueryParameter("formattedBody", true.toString())
                .build()
                .toString()

        val request: JsonObjectRequest = JsonObjectRequest(url, null, Response.Listener { response ->
            Log.d(TAG, "API Response: $response")
            // Fields are filled in place, so a failure partway leaves this object half-built, but
            // it is then discarded.
            val news = News()
            try {
                news.id = response.getString("id")
                news.title = response.getString("title")
                news.subtitle = response.getString("caption")
                // Body entries keep the array order of "body".
                val bodyItems: MutableList<BodyItem> = mutableListOf()
                val bodyArray = response.getJSONArray("body")
                val arrayLen = bodyArray.length()
                var bodyItem: BodyItem
                var type: String
                (0 until arrayLen).forEach { index ->
                    val json = bodyArray.getJSONObject(index)
                    // A fresh BodyItem is created for each entry, so entries never share an
                    // instance even though the variables are declared outside the loop.
                    bodyItem = BodyItem()
                    type =  json.getString("type")
                    bodyItem.type = type
                    // The content key depends on type: text reads content.text, imagen and
                    // jwplayer read content.url, and script reads content.html. Any other type is
                    // logged and still added, with only its type set.
                    if (type == "text") {
                        bodyItem.content = json.getJSONObject("content").getString("text")
                    } else if (type == "imagen") {
                        bodyItem.content = json.getJSONObject("content").getString("url")
                    } else if (type == "script") {
                        bodyItem.content = json.getJSONObject("content").getString("html")
                    } else if (type == "jwplayer") {
                        bodyItem.content = json.getJSONObject("content").getString("url")
                    } else {
                        Log.i(TAG, "unrecognized type: $type")
                    }
                    bodyItems.add(bodyItem)
                }
                news.body = bodyItems
                news.time = response.getString("publicationDate")
                news.linkUrl = response.getString("url")
                // In mediaObjects, "imagen" and "video" entries are appended in array order
                // through addMediaItem. An "audio" entry is stored in audioItem instead, so a
                // later audio entry replaces an earlier one. Other types are skipped.
                val mediaObjectArray = response.getJSONArray("mediaObjects")
                (0 until mediaObjectArray.length()).forEach { idx ->
                    val topObjectType = mediaObjectArray.getJSONObject(idx)
                            .getJSONObject("type").getString("type")
                    if (topObjectType == "imagen") {
                        // 0: image
                        val item = MediaItem().apply {
                            // Media type codes used here: 0 for image, 1 for video, 2 for audio.
                            this.type = 0
                        }
                        val imageFilesArray = mediaObjectArray.getJSONObject(idx)
                                .getJSONArray("files")
                        (0 until imageFilesArray.length()).forEach { index ->
                            val size = imageFilesArray.getJSONObject(index).getString("size")
                            // For detail images, Regular sets imageUrl and Unico sets linkUrl.
                            // This differs from the list mapping, where Unico sets the News
                            // imageUrl.
                            if (size == "Regular") {
                                item.imageUrl = imageFilesArray.getJSONObject(index).getString("url")
                            } else if (size == "Unico") {
                                item.linkUrl = imageFilesArray.getJSONObject(index).getString("url")
                            }
                        }
                        news.addMediaItem(item)
                    } else if (topObjectType == "video") {
                        // 1: video
                        val item = MediaItem().apply {
                            this.type = 1
                        }
                        val videoFilesArray = mediaObjectArray.getJSONObject(idx)
                                .getJSONArray("files")
                        (0 until videoFilesArray.length()).forEach { index ->
                            val urlType = videoFilesArray.getJSONObject(index).getString("type")
                            // Video files are matched on their "type" key, not on "size" as for
                            // images and audio.
                            if (urlType == "Youtube") {
                                item.linkUrl = videoFilesArray.getJSONObject(index).getString("url")
                            } else if (urlType == "snapshot") {
                                item.imageUrl = videoFilesArray.getJSONObject(index).getString("url")
                            }
                        }
                        news.addMediaItem(item)
                    } else if (topObjectType == "audio") {
                        // 2: audio
                        val item = MediaItem().apply {
                            this.type = 2
                        }
                        val audioFilesArray = mediaObjectArray.getJSONObject(idx)
                                .getJSONArray("files")

                        (0 until audioFilesArray.length()).forEach { index ->
                            val size = audioFilesArray.getJSONObject(index).getString("size")
                            // Only an "Unico" file sets the audio link. With none, the audio item
                            // is still stored, but linkUrl keeps its default.
                            if (size == "Unico") {
                                item.linkUrl = audioFilesArray.getJSONObject(index).getString("url")
                            }
                        }
                        news.audioItem = item
                    }
                }

                // Same program rule as the lists: the last group with id_tipo_agrupador 16 sets
                // programName.
                val groupsArray = response.getJSONArray("groups")
                (0 until groupsArray.length()).forEach { idx ->
                    if (groupsArray.getJSONObject(idx).getInt("id_tipo_agrupador") == 16) {
                        news.programName = groupsArray.getJSONObject(idx).getString("descripcion")
                    }
                }
            } catch (e: JSONException) {
                // Parse failures and network errors both reach onError, told apart only by the
                // RequestException they carry.
                listener.onError(RequestException("Invalid response format"))
                e.printStackTrace()
                return@Listener
            }

            // Reached only when every required key parsed.
            listener.onResponse(news)
        }, Response.ErrorListener { error ->
            listener.onError(RequestException(error))
        })

        Log.d(TAG, "API Request: ${request.url}")

        RequestManager.getInstance(context).addToRequestQueue(request)
    }
}
