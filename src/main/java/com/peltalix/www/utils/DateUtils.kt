/*
 * Static helpers that turn epoch milliseconds, Calendars and timestamp text into formatted
 * strings, same-day checks and countdowns. Most formatters build a new SimpleDateFormat on each
 * call from the given pattern and zone. Only isToday reuses a parser, kept per thread in
 * formatCache and reached through dateFormat. Parsing runs parseMillis → parseDate → toMillis, and
 * a failure there turns into 0. Day checks use either a zone-shifted day index (isSameDay) or
 * Calendar fields.
 */
package com.peltalix.www.utils

import android.annotation.SuppressLint
import android.content.Context
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtils {

    /**
     * Shifts the instant by the zone's offset at that moment, then divides by a day's
     * milliseconds, so two instants share an index when they fall on the same local date. With a
     * +8h zone, 0 ms and 57,599,999 ms both give index 0.
     */
    private fun getDayIndex(timeMillis: Long, timeZone: TimeZone): Long {
        val offset = timeZone.getOffset(timeMillis)
        return (timeMillis + offset) / 86400000L
    }

    /**
     * Holds one yyyy-MM-dd parser per thread for dateFormat, since a SimpleDateFormat must not be
     * shared between threads.
     */
    private val formatCache = ThreadLocal<SimpleDateFormat?>()
    private fun toMillis(date: Date): Long {
        return date.time
    }

    private fun formatDate(value: Date?, pattern: String?): String {
        val formatter = SimpleDateFormat(pattern, Locale.getDefault())
        formatter.timeZone = TimeZone.getDefault()
        return value?.let { formatter.format(it) }.orEmpty()
    }

    /**
     * Returns null for null input or on a ParseException; a null locale falls back to the device
     * default.
     */
    private fun parseDate(value: String?, pattern: String?, locale: Locale?): Date? {
        val format = locale?.let { SimpleDateFormat(pattern, it) }
            ?: SimpleDateFormat(pattern, Locale.getDefault())
        try {
            return value?.let { format.parse(it) }
        } catch (ignored: ParseException) {
        }
        return null
    }

    @SuppressLint("SimpleDateFormat")
    fun extractTime(timestamp: String): String {
        val regex = Regex("\\d{2}:\\d{2}:\\d{2}")
        val matchResult = regex.find(timestamp)
        // Without a match, toString on the null value gives the four-letter text null rather than
        // an empty string.
        return matchResult?.value.toString()
    }

    @SuppressLint("SimpleDateFormat")
    fun extractDate(timestamp: String): String {
        val regex = Regex("\\d{4}-\\d{2}-\\d{2}")
        val matchResult = regex.find(timestamp)
        return matchResult?.value.toString()
    }

    fun formatDuration(
        context: Context,
        seconds: Int
    ): String {
        // Example: 3725 seconds splits into 1 hour, 2 minutes and 5 seconds and prints 1小时2分5秒.
        // Leading units are dropped only while every larger unit is zero.
        val hours = seconds / 3600
        val minutes = seconds % 3600 / 60
        val remainingSeconds = seconds % 60

        return when {
            hours > 0 -> String.format(
                Locale.CHINA,
                "%d小时%d分%d秒",
                hours,
                minutes,
                remainingSeconds
            )

            minutes > 0 -> String.format(Locale.CHINA, "%d分%d秒", minutes, remainingSeconds)
            else -> String.format(Locale.CHINA, "%d秒", remainingSeconds)
        }
    }

    val currentDate: String
        get() {
            val date = Date()
            return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)
        }

    val currentTime: String
        get() {
            val date = Date()
            return SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(date)
        }

    fun isSameDay(
        timeMillis: Long,
        referenceTimeMillis: Long,
        timeZone: TimeZone
    ): Boolean {
        // The one-day window is checked first, so instants further apart than that return false
        // without computing day indices.
        val delta = timeMillis - referenceTimeMillis
        return delta < 86400000L && delta > -86400000L && getDayIndex(
            timeMillis,
            timeZone
        ) == getDayIndex(
            referenceTimeMillis,
            timeZone
        )
    }

    fun isSameCalendarDay(
        first: Calendar?,
        second: Calendar?
    ): Boolean {
        // Null on either side yields false; ERA is compared too, so equal year numbers in
        // different eras don't match.
        return first != null && second != null &&
                first[Calendar.ERA] == second[Calendar.ERA] &&
                first[Calendar.YEAR] == second[Calendar.YEAR] &&
                first[Calendar.DAY_OF_YEAR] == second[Calendar.DAY_OF_YEAR]
    }

    @Throws(ParseException::class)
    fun isToday(dateStr: String?): Boolean {
        if (dateStr != null) {
            val findTime = Calendar.getInstance()
            findTime.time = Date(System.currentTimeMillis())
            val saveTime = Calendar.getInstance()
            // A ParseException from dateFormat goes on to the caller; a null result leaves
            // saveTime at the current time.
            val date = dateFormat?.parse(dateStr)
            if (date != null) {
                saveTime.time = date
            }
            return saveTime[Calendar.YEAR] == findTime[Calendar.YEAR] && saveTime[Calendar.DAY_OF_YEAR] - findTime[Calendar.DAY_OF_YEAR] == 0
        }

        return false
    }

    private val dateFormat: SimpleDateFormat?
        get() {
            if (formatCache.get() == null) {
                formatCache.set(SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()))
            }
            return formatCache.get()
        }

    fun formatMillis(value: Long, pattern: String?): String {
        return formatDate(Date(value), pattern)
    }

    /**
     * Zone and locale are fixed here, so the output does not depend on the device settings.
     */
    fun formatInShanghai(value: Long, pattern: String?): String {
        val date = Date(value)
        val formatter = SimpleDateFormat(pattern, Locale.CHINA)
        formatter.timeZone = TimeZone.getTimeZone("Asia/Shanghai")
        return formatter.format(date)
    }

    fun formatInNewYork(value: Long, pattern: String?): String {
        val date = Date(value)
        val formatter = SimpleDateFormat(pattern, Locale.US)
        formatter.timeZone = TimeZone.getTimeZone("America/New_York")
        return formatter.format(date)
    }

    fun formatMillisDefault(value: Long, pattern: String?): String {
        return formatMillis(value, pattern)
    }

    fun formatShanghai(value: Long, pattern: String?): String {
        return formatInShanghai(value, pattern)
    }

    /**
     * Gives the seconds left until the next multiple of intervalSeconds since the epoch. At
     * 125,000 ms with 60 it is 60 − 5 = 55, and on an exact boundary it is the full 60, never 0.
     * An intervalSeconds of zero throws ArithmeticException.
     */
    fun secondsUntilInterval(currentMillis: Long, intervalSeconds: Int): Int {
        val currentSeconds = currentMillis / 1000
        return intervalSeconds - (currentSeconds % intervalSeconds).toInt()
    }

    fun parseMillis(value: String?, pattern: String?, locale: Locale? = null): Long {
        val date = parseDate(value, pattern, locale ?: Locale.CHINA)
        // Null or unparsable text comes back as 0; an omitted locale means Locale.CHINA.
        return if (date == null) 0 else toMillis(date)
    }
}
