/*
 * Drives the trade fragment of the main screen against the server that AppTest provides. Each test
 * first calls openChart, which logs in as demo, fills main and fragment and opens the first
 * contract's chart. The tests then act on the chart's lines through its perform* calls, or call
 * the fragment's request functions directly. They check the lines the chart holds, the warnings
 * kept in WarningStore, the toasts and the activities started. settle waits for results that
 * arrive off the main thread, up to its time limit.
 */
package com.peltalix.www

import android.os.SystemClock
import android.view.MotionEvent
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.github.chart.ChartView
import com.github.chart.entities.OrderEntity
import com.orhanobut.hawk.Hawk
import com.peltalix.stub.settle
import com.peltalix.www.activity.FingerprintLoginActivity
import com.peltalix.www.activity.LoginActivity
import com.peltalix.www.activity.MainActivity
import com.peltalix.www.app.AppInfo
import com.peltalix.www.app.TradeDataManager
import com.peltalix.www.app.WarningStore
import com.peltalix.www.bean.LoginCacheBean
import com.peltalix.www.bean.UserBean
import com.peltalix.www.bean.WarningBean
import com.peltalix.www.fragment.TradeFragment
import com.peltalix.www.fragment.clearOrderWarning
import com.peltalix.www.fragment.orderRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TradeFragmentTest : AppTest() {
    /**
     * Both fields are set by openChart; reading either before it runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var main: MainActivity
    private lateinit var fragment: TradeFragment
    /**
     * A getter, so each read goes through the current fragment's binding rather than a chart
     * captured once.
     */
    private val chart get() = fragment.bindView.chart

    /** Stores [warnings] for the demo account, logs in and opens the chart of the first contract. */
    private fun openChart(vararg warnings: WarningBean) {
        // The user and the warnings are in place before openMain, so they are already there when
        // the screen first loads.
        AppInfo.setUser(UserBean("demo"))
        warnings.forEach { WarningStore.update(it.warnId, it) }
        main = openMain()
        // takeIf turns an empty order list into null, which settle treats as not done, so the
        // contract list is tapped only after orders have arrived.
        settle { TradeDataManager.orders.takeIf { it.isNotEmpty() } }
        // settle returns the first view holder once the RecyclerView has laid it out; the !! fails
        // the test if it never appears in time.
        settle { main.findViewById<RecyclerView>(R.id.rvContent).findViewHolderForAdapterPosition(0) }!!.itemView.performClick()
        // single() fails unless the activity holds exactly one fragment after the tap, and the
        // cast fails unless that fragment is a TradeFragment.
        fragment = main.supportFragmentManager.fragments.single() as TradeFragment
    }

    /**
     * All chart lines of one OrderEntity type, in the order the chart holds them.
     */
    private fun lines(type: Int) = chart.lines.filter { it.type == type }

    private fun swipe(deltaY: Float) {
        // Both events carry the same time and x, so the chart sees an instant, purely vertical
        // move of deltaY pixels; -80 is upward.
        val now = SystemClock.uptimeMillis()
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50f, 200f, 0))
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50f, 200f + deltaY, 0))
    }

    @Test
    fun chartShowsOrderAndWarningLinesAndSwipeMovesContract() {
        // One warning with both an up and a down price is expected to give two WARN lines: the
        // upper one tagged K6 and the lower one with no tag.
        openChart(WarningBean("w1", "AU2506", "Gold 2506", warningUpPrice = 570.0, warningDownPrice = 550.0))
        assertEquals(listOf("1001", "1002"), lines(OrderEntity.ORDER).map { it.id })
        assertEquals(ChartView.MODIFY, chart.limitMode)
        assertEquals(listOf(570.0, 550.0), lines(OrderEntity.WARN).map { it.price })
        assertEquals(listOf("K6", null), lines(OrderEntity.WARN).map { it.priceTag })
        assertEquals(ChartView.MODIFY, chart.warnMode)
        // Confirms that the fragment configured the chart's time bar with colour c0.
        assertEquals(main.getColor(R.color.c0), chart.timeBar!!.textColor)
        // An upward swipe is expected to switch to AU888, which has one order line at 1.0, and to
        // put both line modes back to ADD; the downward swipe then returns to AU2506.
        swipe(-80f)
        assertEquals("AU888", fragment.exchangeBean!!.contractCode)
        assertEquals(listOf(1.0), lines(OrderEntity.ORDER).map { it.price })
        assertEquals(ChartView.ADD, chart.limitMode)
        assertEquals(ChartView.ADD, chart.warnMode)
        swipe(80f)
        assertEquals("AU2506", fragment.exchangeBean!!.contractCode)
    }

    @Test
    fun stopLineTakesContractTickSize() {
        openChart()
        // performStop only forwards to the fragment's listener; the test expects one STOP line and
        // a chart tick size of 0.02, the contract's tick.
        chart.performStop()
        assertEquals(1, lines(OrderEntity.STOP).size)
        assertEquals(0.02, chart.tickSize, 0.0)
    }

    @Test
    fun clearingWarningLinesUpdatesOrRemovesStoredWarning() {
        // w1 has both prices, w2 only an up price, and w3 only a down price plus an up gain.
        openChart(
            WarningBean("w1", "AU2506", "Gold 2506", warningUpPrice = 570.0, warningDownPrice = 550.0),
            WarningBean("w2", "AU2506", "Gold 2506", warningUpPrice = 580.0),
            WarningBean("w3", "AU2506", "Gold 2506", warningDownPrice = 540.0, warningUpGain = 1.5),
        )
        // Looks up the stored copy of a warning by id, giving null once the store no longer holds
        // it.
        val stored = { id: String -> WarningStore.load("demo").find { it.warnId == id } }
        // Clearing w1's K6 line (its up price 570) is expected to keep w1 stored with only its
        // down price 550; settle waits for the lines to drop from four to three.
        chart.performClearWarning(lines(OrderEntity.WARN).first { it.id == "w1" && it.priceTag == "K6" })
        settle { lines(OrderEntity.WARN).size == 3 }
        assertEquals(550.0, stored("w1")!!.warningDownPrice, 0.0)
        assertEquals(listOf("w1", "w2", "w3"), lines(OrderEntity.WARN).map { it.id })
        // Clearing w1's remaining line is expected to remove w1 altogether.
        chart.performClearWarning(lines(OrderEntity.WARN).first { it.id == "w1" })
        settle { lines(OrderEntity.WARN).size == 2 }
        assertEquals(listOf("w2", "w3"), lines(OrderEntity.WARN).map { it.id })
        // Calls clearOrderWarning directly, off the main thread. Afterwards every warning line is
        // gone, and w2, which had only an up price, is no longer stored. w3 is expected to stay
        // stored with its up gain of 1.5.
        fragment.lifecycleScope.launch(Dispatchers.IO) {
            clearOrderWarning(lines(OrderEntity.WARN).first { it.id == "w2" }, fragment)
            clearOrderWarning(lines(OrderEntity.WARN).first { it.id == "w3" }, fragment)
        }
        settle { lines(OrderEntity.WARN).isEmpty() }
        assertEquals(listOf("w3"), WarningStore.load("demo").map { it.warnId })
        assertEquals(1.5, stored("w3")!!.warningUpGain, 0.0)
    }

    @Test
    fun cancellingAnOrderRemovesItOnServerAndChart() {
        openChart()
        chart.performCancel(lines(OrderEntity.ORDER).first { it.id == "1001" })
        // The cancel answer arrives later, so settle waits for the chart to go from two order
        // lines to one.
        settle { lines(OrderEntity.ORDER).size == 1 }
        assertEquals(listOf("1002"), lines(OrderEntity.ORDER).map { it.id })
    }

    @Test
    fun cancelFailuresShowMessageOrRedirectToLogin() {
        openChart()
        // An id the server doesn't hold: the server's error message is expected to reach the user
        // as a toast.
        chart.performCancel(OrderEntity("9999"))
        assertEquals("Order 9999 not found", settle { ShadowToast.getTextOfLatestToast() })
        // A token the server never issued: the cancel is expected to open LoginActivity and show
        // the login_expired toast.
        AppInfo.setUser(UserBean("demo", "stale"))
        chart.performCancel(OrderEntity("1002"))
        assertEquals(LoginActivity::class.java.name, settle { shadowOf(main).nextStartedActivity }!!.component!!.className)
        assertEquals(app.getString(R.string.login_expired), ShadowToast.getTextOfLatestToast())
        // With fingerprint login enabled and a cached login for demo, the same expiry is expected
        // to open FingerprintLoginActivity instead.
        Hawk.put("fingerprintEnabled", true)
        AppInfo.setLoginCaches(mutableListOf(LoginCacheBean("x", "demo")))
        fragment.lifecycleScope.launch(Dispatchers.IO) { orderRequest(main, OrderEntity("1002"), fragment) }
        assertEquals(FingerprintLoginActivity::class.java.name, settle { shadowOf(main).nextStartedActivity }!!.component!!.className)
        // With the server down, a network error toast is expected, and order 1002 must stay in
        // TradeDataManager. takeIf keeps settle waiting while the latest toast is still the
        // earlier login one.
        server.shutdown()
        chart.performCancel(OrderEntity("1002"))
        assertEquals("网络连接超时或者网络连接不可达", settle { ShadowToast.getTextOfLatestToast().takeIf { it.startsWith("网络") } })
        assertTrue(TradeDataManager.orders.any { it.orderId == "1002" })
    }
}
