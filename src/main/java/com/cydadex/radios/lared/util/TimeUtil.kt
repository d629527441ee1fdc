package com.cydadex.radios.lared.util

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Date formatting and parsing. Formats are created per call because SimpleDateFormat is not
 * thread safe.
 */
object TimeUtil {
    /**
     * Day and month names follow the app's language, as the weather texts do.
     */
    private val APP_LOCALE = Locale("es", "AR")

    private const val DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss"
    private const val DATE_HOUR_PATTERN = "yyyy-MM-dd_HH"
    private const val BUILD_DATE_PATTERN = "dd/MM/yyyy HH:mm"
    private const val SHORT_DATE_PATTERN = "d MMM"

    /**
     * Accepted timestamp forms, tried in order. Offsets are normalised to +HHMM before parsing.
     */
    private val TIMESTAMP_PATTERNS = arrayOf(
        "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
        "yyyy-MM-dd'T'HH:mm:ssZ",
        "yyyy-MM-dd'T'HH:mm:ss.SSS",
        "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd HH:mm:ss",
        "yyyy-MM-dd"
    )

    private val ISO_OFFSET = Regex("([+-]\\d{2}):(\\d{2})$")
    private val DIGITS = Regex("^\\d+$")

    /**
     * Epoch values up to this many digits are taken as seconds, longer ones as milliseconds.
     */
    private const val MAX_SECONDS_DIGITS = 10

    fun getCurrentDateTime(): String {
        return SimpleDateFormat(DATE_TIME_PATTERN, Locale.US).format(Date())
    }

    /**
     * Date and hour only, e.g. "2021-09-17_14", so one log file is used per hour.
     */
    fun getCurrentDateHour(): String {
        return SimpleDateFormat(DATE_HOUR_PATTERN, Locale.US).format(Date())
    }

    /**
     * Formats a build time given in epoch milliseconds.
     */
    fun getDate(timeMillis: Long): String {
        return SimpleDateFormat(BUILD_DATE_PATTERN, Locale.US).format(Date(timeMillis))
    }

    /**
     * Day and abbreviated month of today, e.g. "17 sept.".
     */
    fun getCurrentShortDate(): String? {
        return SimpleDateFormat(SHORT_DATE_PATTERN, APP_LOCALE).format(Date())
    }

    /**
     * Name of the day of the given timestamp, e.g. "viernes", or "vie." when shortName is true.
     * An empty string when the date is missing or cannot be parsed.
     */
    fun getDayName(date: String?, shortName: Boolean): String {
        val parsed = parseTimestamp(date) ?: return ""
        val pattern = if (shortName) "EEE" else "EEEE"
        return SimpleDateFormat(pattern, APP_LOCALE).format(parsed)
    }

    /**
     * Parses ISO 8601 timestamps (with or without an offset or "Z"), "yyyy-MM-dd HH:mm:ss", a plain
     * date, or epoch seconds/milliseconds. Null when the value is missing or unreadable; values
     * without an offset are read in the device's time zone.
     */
    fun parseTimestamp(timestamp: String?): Date? {
        val value = timestamp?.trim()
        if (value.isNullOrEmpty()) return null

        if (DIGITS.matches(value)) {
            val number = value.toLongOrNull() ?: return null
            return if (value.length <= MAX_SECONDS_DIGITS) Date(TimeUnit.SECONDS.toMillis(number)) else Date(number)
        }

        val normalised = when {
            value.endsWith("Z") -> value.dropLast(1) + "+0000"
            else -> value.replace(ISO_OFFSET, "$1$2")
        }
        for (pattern in TIMESTAMP_PATTERNS) {
            val format = SimpleDateFormat(pattern, Locale.US)
            format.isLenient = false
            // The whole text must match, so a shorter form cannot accept a longer timestamp.
            val position = ParsePosition(0)
            val date = format.parse(normalised, position)
            if (date != null && position.index == normalised.length) return date
        }
        return null
    }

    /**
     * Playing time as "mm:ss", or "h:mm:ss" from one hour on, e.g. 83000 → "01:23".
     */
    fun millisecondsToHours(milliseconds: Long): String {
        val totalSeconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds.coerceAtLeast(0))
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) {
            String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.US, "%02d:%02d", minutes, seconds)
        }
    }
}
