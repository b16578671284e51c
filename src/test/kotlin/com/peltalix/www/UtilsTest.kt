/*
 * Unit checks of the app's helpers: date arithmetic, JSON string handling, tick size lookup
 * through the exchange and quote caches, trade arithmetic, the quote throttler's timing on the
 * main looper and the swipe thresholds. Robolectric supplies the resources, Looper and MotionEvent
 * these need.
 */
package com.peltalix.www

import android.os.Looper
import android.view.MotionEvent
import com.peltalix.www.app.ExchangeCache
import com.peltalix.www.app.MarketDataCache
import com.peltalix.www.bean.ExchangeBean
import com.peltalix.www.bean.QuoteBean
import com.peltalix.www.utils.DateUtils
import com.peltalix.www.utils.ExchangeListFormatter
import com.peltalix.www.utils.JsonStringUtils
import com.peltalix.www.utils.QuoteThrottler
import com.peltalix.www.utils.SwipeGestureListener
import com.peltalix.www.utils.TradeUtils
import java.time.Duration
import java.util.TimeZone
import okhttp3.MediaType.Companion.toMediaType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    @Test
    fun dateRules() {
        val day = 11574L * 86_400_000 // a UTC midnight
        val hour = 3_600_000L
        // 15:00 and 17:00 UTC fall on the same UTC day. In GMT+8 they are 23:00 and 01:00, on
        // either side of local midnight.
        assertTrue(DateUtils.isSameDay(day + 15 * hour, day + 17 * hour, TimeZone.getTimeZone("UTC")))
        assertFalse(DateUtils.isSameDay(day + 15 * hour, day + 17 * hour, TimeZone.getTimeZone("GMT+8")))
        // 125 s is 5 s past a 60 s boundary, so 55 s remain; exactly on a boundary, at 120 s, the
        // answer is a full 60, not 0.
        assertEquals(55, DateUtils.secondsUntilInterval(125_000, 60))
        assertEquals(60, DateUtils.secondsUntilInterval(120_000, 60))
        // An unparsable date gives 0 instead of throwing, and a text without a time gives the
        // string "null".
        assertEquals(0L, DateUtils.parseMillis("not a date", "yyyy-MM-dd"))
        assertEquals("null", DateUtils.extractTime("no time here"))
        // 3725 s is 1 h 2 min 5 s, written with Chinese units.
        assertEquals("1小时2分5秒", DateUtils.formatDuration(RuntimeEnvironment.getApplication(), 3725))
    }

    @Test
    fun jsonStringRules() {
        assertEquals("éx\t", JsonStringUtils.unescapeUnicode("\\u00e9x\\t"))
        assertThrows(IllegalArgumentException::class.java) { JsonStringUtils.unescapeUnicode("\\u00g9") }
        // Each member and array element goes on its own line, indented one tab per nesting level,
        // with no space after the colon.
        assertEquals("{\n\t\"a\":1,\n\t\"b\":[\n\t\t2\n\t]\n}", JsonStringUtils.formatJson("{\"a\":1,\"b\":[2]}"))
        // An escaped comma inside a string is left as it is and does not start a new line.
        assertEquals("\"x\\,y\"", JsonStringUtils.formatJson("\"x\\,y\""))
        // application/json counts as text with the flag set and text/plain without it; image/png
        // and a null type do not.
        assertTrue(JsonStringUtils.isTextMediaType("application/json".toMediaType(), true))
        assertTrue(JsonStringUtils.isTextMediaType("text/plain".toMediaType(), false))
        assertFalse(JsonStringUtils.isTextMediaType("image/png".toMediaType(), true))
        assertFalse(JsonStringUtils.isTextMediaType(null, true))
    }

    @Test
    fun tickSizeFallsBackToQuotePrecisionThenToOne() {
        // T1 has an empty tick size and no quote yet, so parseTickSize falls back to 1.0.
        ExchangeCache.put(listOf(ExchangeBean("T1", tickSize = ""), ExchangeBean("T2", tickSize = "0.5")))
        assertEquals(1.0, JsonStringUtils.parseTickSize("T1"), 0.0)
        // Once T1 has a quote with py 2, its tick becomes 10^-2 = 0.02. T2 keeps its listed 0.5
        // despite its quote, so a listed tick size takes precedence.
        MarketDataCache.put(QuoteBean("T1", py = 2))
        MarketDataCache.put(QuoteBean("T2", py = 2))
        assertEquals(0.02, JsonStringUtils.parseTickSize("T1"), 1e-9)
        assertEquals(0.5, JsonStringUtils.parseTickSize("T2"), 0.0)
    }

    @Test
    fun tradeUtilsAndContractCodes() {
        assertEquals(4.0 / 6.0, TradeUtils.computeRatio(1.0, 2.0, 3.0, 4.0), 1e-9)
        // An empty list gives the fallback 5; otherwise the result is the last quote's ts, 9.
        assertEquals(5.0, TradeUtils.getLastTimestamp(emptyList(), 5.0), 0.0)
        assertEquals(9.0, TradeUtils.getLastTimestamp(listOf(QuoteBean(ts = 8.0), QuoteBean(ts = 9.0)), 5.0), 0.0)
        // null joins to the string "null", and a null code becomes an empty field between commas.
        assertEquals("null", ExchangeListFormatter.joinContractCodes(null))
        assertEquals("A,,B", ExchangeListFormatter.joinContractCodes(listOf(ExchangeBean("A"), ExchangeBean(null), ExchangeBean("B"))))
    }

    @Test
    fun throttlerDeliversAtOnceThenNewestOfBurstAfter200Ms() {
        val delivered = mutableListOf<Double>()
        val throttler = QuoteThrottler(object : QuoteThrottler.QuoteListener {
            override fun onQuote(quote: QuoteBean) {
                delivered += quote.lp
            }
        })
        val looper = shadowOf(Looper.getMainLooper())
        // Each submit idles the looper at once, so anything posted without delay runs before the
        // next quote.
        val submit = { lp: Double -> throttler.submitQuote(QuoteBean(lp = lp)).also { looper.idle() } }
        // 1.0 is delivered at once. 2.0 and 3.0 in the same burst are held, and exactly 200 ms
        // later only the newest, 3.0, goes out.
        listOf(1.0, 2.0, 3.0).forEach(submit)
        assertEquals(listOf(1.0), delivered)
        looper.idleFor(Duration.ofMillis(199))
        assertEquals(listOf(1.0), delivered)
        looper.idleFor(Duration.ofMillis(1))
        assertEquals(listOf(1.0, 3.0), delivered)
        // After a quiet 200 ms, the next quote, 4.0, is delivered straight away again.
        looper.idleFor(Duration.ofMillis(200))
        submit(4.0)
        assertEquals(listOf(1.0, 3.0, 4.0), delivered)
    }

    @Test
    fun swipeNeedsQuickMostlyVerticalMoveBeyond50Px() {
        val calls = mutableListOf<String>()
        val listener = SwipeGestureListener(object : SwipeGestureListener.SwipeCallback {
            override fun onSwipeUp() {
                calls += "up"
            }

            override fun onSwipeDown() {
                calls += "down"
            }
        })
        // Both events carry event time 0, so the hold made by Thread.sleep can only count through
        // a clock the listener reads itself; the lambda returns what onTouch returns for the up.
        val gesture = { dx: Float, dy: Float, holdMillis: Long ->
            listener.onTouch(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
            Thread.sleep(holdMillis)
            listener.onTouch(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100f + dx, 100f + dy, 0))
        }
        // 80 px down with 10 across and 51 px up trigger callbacks. 40 px down is consumed without
        // a callback. 60 px down with 90 across is more sideways than vertical, and 80 px held 320
        // ms is too slow, so both give false.
        assertTrue(gesture(10f, 80f, 0))
        assertTrue(gesture(0f, -51f, 0))
        assertTrue(gesture(0f, 40f, 0))
        assertFalse(gesture(90f, 60f, 0))
        assertFalse(gesture(0f, 80f, 320))
        assertEquals(listOf("down", "up"), calls)
    }
}
