/*
 * Appends lines of text to a log file under external storage and records the absolute path of the
 * last file written.
 */
package com.cydadex.radios.lared.util

import android.os.Environment

import java.io.File
import java.io.FileWriter
import java.io.IOException

object FileUtil {
    private const val LOG_FOLDER_NAME = "/LogsTestStreaming"
    /**
     * Computed once when the object initializes, from the current date and hour, so every log
     * written in one process goes to the same file.
     */
    private val LOG_FILE_NAME = TimeUtil.getCurrentDateHour() + ".txt"
    var lastLogFile: String = ""


    private fun generateFileOnSD(folderPath: String, fileName: String, body: String) {
        try {
            val root = File(Environment.getExternalStorageDirectory(), folderPath)
            if (!root.exists()) {
                root.mkdirs()
            }
            val logFile = File(root, fileName)
            val writer = FileWriter(logFile, true)
            writer.append(body)
            writer.write("\n")
            writer.flush()
            writer.close()
            // Reached only when the write succeeds; an IOException is printed and leaves this
            // value unchanged.
            lastLogFile = logFile.absolutePath
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    fun generateLog(body: String) {
        generateFileOnSD(LOG_FOLDER_NAME, LOG_FILE_NAME, body)
    }


}
