/*
 * Persists the user, the tokens, the playback queue, a first-run flag and trivia data in the
 * private SharedPreferences file key_preferences, with objects stored as Gson JSON strings. Each
 * save or delete applies its edit and then calls loadPreferences. That call rebuilds a fresh
 * Preferences from the stored user and tokens, pushes it into MyApplication.preferences and
 * restores the QueueManager queue. Trivia and the trivia token are not part of Preferences and are
 * read from storage on each request. All access goes through MyApplication.instance, so these
 * methods fail before the application's onCreate.
 */
package com.cydadex.radios.lared

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cydadex.radios.lared.network.api.model.Content
import com.cydadex.radios.lared.network.api.model.Person
import com.cydadex.radios.lared.network.api.model.Preferences
import com.cydadex.radios.lared.network.api.model.Token
import com.cydadex.radios.lared.network.api.model.trivia.Quiz
import com.cydadex.radios.lared.network.api.model.trivia.Trivia
import com.cydadex.radios.lared.player.QueueManager

object PreferencesManager {

    private const val KEY_PREFERENCES = "key_preferences"
    private const val KEY_USER = "key_user"
    private const val KEY_CLIENT_TOKEN = "key_client_token"
    private const val KEY_USER_TOKEN = "key_password_token"
    private const val KEY_FIRST_RUN = "key_first_run"
    private const val KEY_P2P_TOKEN = "strive-source-token"
    private const val KEY_QUEUE = "key_queue"
    private const val KEY_TRIVIA_TOKEN = "key_trivia_token"
    private const val KEY_TRIVIA = "key_trivia"

    /**
     * The token is stored as a raw string, not as JSON.
     */
    fun saveP2PToken(token: String) {
        saveObject(KEY_P2P_TOKEN, token)
    }

    private fun objectToJson(`object`: Any): String {
        return Gson().toJson(`object`)
    }

    fun saveUser(user: Person) {
        val json = objectToJson(user)
        saveObject(KEY_USER, json)
    }

    fun saveClientToken(token: Token) {
        val json = objectToJson(token)
        saveObject(KEY_CLIENT_TOKEN, json)
    }

    fun saveUserToken(token: Token) {
        val json = objectToJson(token)
        saveObject(KEY_USER_TOKEN, json)
    }

    fun saveQueue(queue: List<Content>) {
        val json = objectToJson(queue)
        saveObject(KEY_QUEUE, json)
    }

    fun saveFirstRun() {
        // isFirstRun reports true until this stores false.
        saveObject(KEY_FIRST_RUN, false)
    }

    fun isFirstRun(): Boolean {
        return sharedPreferences.getBoolean(KEY_FIRST_RUN, true)
    }

    private fun saveObject(key: String, `object`: Any) {
        val sharedPreferences = sharedPreferences
        val editor = sharedPreferences.edit()
        // Only String and Boolean values are written. Any other type leaves the editor unchanged
        // but still runs apply and the reload.
        if (`object` is String) {
            editor.putString(key, `object`)
        } else if (`object` is Boolean) {
            editor.putBoolean(key, `object`)
        }
        editor.apply()
        // apply updates the in-memory SharedPreferences at once, so this reload already sees the
        // edit.
        loadPreferences()
    }

    fun deleteUser() {
        delete(KEY_USER)
    }

    fun deleteUserToken() {
        delete(KEY_USER_TOKEN)
    }

    private fun delete(key: String) {
        val sharedPreferences = sharedPreferences
        val editor = sharedPreferences.edit()
        editor.remove(key)
        editor.apply()
        loadPreferences()
    }

    private val sharedPreferences: SharedPreferences
        get() {
            // Looks up the preferences file again on every access, through the application
            // context.
            return MyApplication.instance!!.applicationContext
                .getSharedPreferences(KEY_PREFERENCES, Context.MODE_PRIVATE)
        }

    fun loadPreferences() {
        val preferences = Preferences()
        val sharedPreferences = sharedPreferences
        val gson = Gson()
        // Gson yields null for the empty-string default, so a missing key leaves the field null
        // instead of throwing.
        preferences.user = gson.fromJson(
            sharedPreferences.getString(KEY_USER, ""),
            Person::class.java
        )
        preferences.clientToken = gson.fromJson(
            sharedPreferences.getString(KEY_CLIENT_TOKEN, ""),
            Token::class.java
        )
        preferences.userToken = gson.fromJson(
            sharedPreferences.getString(KEY_USER_TOKEN, ""),
            Token::class.java
        )

        // Replaces the whole cached object. The setter does not load again, so this does not
        // recurse through the MyApplication getter.
        MyApplication.instance?.preferences = preferences

        val type = object : TypeToken<List<Content?>?>() {}.type
        val queue = gson.fromJson<List<Content>>(
            sharedPreferences.getString(KEY_QUEUE, ""),
            type
        )

        // With no saved queue, QueueManager keeps its current queue. Otherwise the queue is
        // replaced by a mutable copy of the saved one.
        if (queue != null) {
            QueueManager.instance.queue = queue.toMutableList()
        }
    }

    fun saveTrivia(trivia: Trivia?) {
        // A null trivia is ignored and leaves any stored one in place.
        if (trivia != null) {
            val json = objectToJson(trivia)
            saveObject(KEY_TRIVIA, json)
        }
    }

    /**
     * Null when no trivia is saved. The update methods below therefore require a saved trivia.
     */
    fun getTrivia(): Trivia? {
        val sharedPreferences = sharedPreferences
        val gson = Gson()
        return gson.fromJson(
            sharedPreferences.getString(KEY_TRIVIA, null),
            Trivia::class.java
        )
    }

    fun updateTriviaLastAnswered(quiz: Quiz) {
        val trivia = getTrivia()!!
        if (trivia.quizList != null) {
            val quizList = trivia.quizList
            // i follows the position of storedQuiz, so the match is updated by index. Only the
            // first quiz with an equal, non-null id is changed.
            var i = 0
            for (storedQuiz in quizList!!) {
                if (storedQuiz.id != null) {
                    if (storedQuiz.id == quiz.id) {
                        trivia.quizList!![i].answerId = quiz.answerId
                        break
                    }
                }
                i++
            }
            // The trivia is saved even when no quiz matched.
            saveTrivia(trivia)
        }
    }

    fun updateTriviaEndTime() {
        val trivia = getTrivia()!!
        // Stores the current wall-clock time in epoch milliseconds.
        trivia.endDateMs = System.currentTimeMillis()
        Log.d("debug trivia", "updated last time")
        saveTrivia(trivia)
    }

    fun updateTriviaWasSentResult() {
        val trivia = getTrivia()!!
        trivia.wasSentResult = true
        saveTrivia(trivia)
    }

    fun saveTriviaToken(token: String?) {
        // A null token keeps any previously stored token.
        token?.let { saveObject(KEY_TRIVIA_TOKEN, it) }
    }

    val triviaToken: String?
        get() {
            return sharedPreferences.getString(KEY_TRIVIA_TOKEN, null)
        }

    fun deleteTrivia() {
        delete(KEY_TRIVIA)
    }

    fun deleteTriviaToken() {
        delete(KEY_TRIVIA_TOKEN)
    }
}
