/*
 * Exercises MainActivity after AppTest.openMain has logged in and waited for quotes. The helpers
 * read cells of the shared content list by adapter position and view id, and section clicks a
 * drawer row and waits for the list to rebind. The tests cover quote formatting and colours,
 * cycling column headers, the drawer, the trades list's shared horizontal scroll, warnings with
 * their threshold popup, and the log list.
 */
package com.peltalix.www

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.peltalix.stub.settle
import com.peltalix.www.activity.MainActivity
import com.peltalix.www.activity.OrderPriceSettingActivity
import com.peltalix.www.adapter.TradeAdapter
import com.peltalix.www.adapter.WarningAdapter
import com.peltalix.www.app.TradeLogManager
import com.peltalix.www.app.WarningStore
import com.peltalix.www.bean.TradeLogBean
import com.peltalix.www.bean.WarningBean
import com.peltalix.www.utils.DateUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTest() {
    private lateinit var main: MainActivity
    /**
     * Looked up on every use, because main is assigned only when a test calls open.
     */
    private val content get() = main.findViewById<RecyclerView>(R.id.rvContent)

    private fun open() {
        main = openMain()
    }

    private fun cell(row: Int, id: Int): TextView? =
        content.findViewHolderForAdapterPosition(row)?.itemView?.findViewById(id)

    private fun text(row: Int, id: Int) = cell(row, id)!!.text.toString()

    private fun color(row: Int, id: Int) = cell(row, id)!!.currentTextColor

    private fun section(position: Int) {
        main.findViewById<RecyclerView>(R.id.rvDrawer).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Waits until the new section's first row is bound.
        settle { content.findViewHolderForAdapterPosition(0) }
    }

    /** Rebinds the shown rows a few times, as scrolling does, and counts the row views kept for the shared scroll. */
    private fun rebound(views: List<View>): Int {
        repeat(3) {
            content.adapter!!.notifyDataSetChanged()
            shadowOf(Looper.getMainLooper()).idle()
        }
        return views.size
    }

    @Test
    fun quotesListShowsContractsAndDisplayRules() {
        open()
        assertEquals("Gold 2506", text(0, R.id.tvContractName))
        assertEquals(View.VISIBLE, cell(0, R.id.tvMainTag)!!.visibility)
        assertEquals("Gold main", text(1, R.id.tvContractName))
        assertEquals(View.GONE, cell(1, R.id.tvMainTag)!!.visibility)
        // Prices show two decimals. The right column is formatVolume output: for example, 12,345
        // gives 1.23万.
        assertEquals("560.50", text(0, R.id.tvLastPrice))
        assertEquals("0.99", text(0, R.id.tvLeftColumn))
        assertEquals("1.23万", text(0, R.id.tvRightColumn))
        assertEquals(main.getColor(R.color.price_up), color(0, R.id.tvLastPrice))
        assertEquals(main.getColor(R.color.text_secondary), color(0, R.id.tvRightColumn))
        assertEquals(main.getColor(R.color.price_down), color(2, R.id.tvLeftColumn))
        listOf(R.id.tvLastPrice, R.id.tvLeftColumn, R.id.tvRightColumn).forEach { assertEquals("--", text(3, it)) }
    }

    @Test
    fun quoteUpdateRefreshesItsRowAndColumnHeadersCycle() {
        open()
        server.setLastPrice("CU2507", 78500.0)
        assertEquals("78500", settle { text(2, R.id.tvLastPrice).takeIf { it == "78500" } })
        // After the update the left column reads 0, and the price uses text_primary rather than an
        // up or down colour.
        assertEquals("0", text(2, R.id.tvLeftColumn))
        assertEquals(main.getColor(R.color.text_primary), color(2, R.id.tvLastPrice))
        // One click on each header moves both columns to their next value kind.
        main.findViewById<View>(R.id.tvLeftHeader).performClick()
        main.findViewById<View>(R.id.tvRightHeader).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("5.50", text(0, R.id.tvLeftColumn))
        // formatVolume of 690,000,000 is 6.90亿.
        assertEquals("6.90亿", text(0, R.id.tvRightColumn))
        assertEquals(main.getColor(R.color.price_up), color(0, R.id.tvLeftColumn))
    }

    @Test
    fun drawerSelectsSectionsAndOpensPriceMode() {
        open()
        // Tapping a quote row opens the chart.
        content.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.chartContainer).visibility)
        val drawer = main.findViewById<RecyclerView>(R.id.rvDrawer)
        val name = { row: Int -> drawer.findViewHolderForAdapterPosition(row)!!.itemView as TextView }
        // Once the chart is open, drawer row 1 is highlighted and row 0 is not.
        assertEquals(main.getColor(R.color.drawer_text_selected), name(1).currentTextColor)
        assertEquals(main.getColor(R.color.text_primary), name(0).currentTextColor)
        // Row 5 starts OrderPriceSettingActivity instead of switching the list.
        name(5).performClick()
        assertEquals(OrderPriceSettingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun tradesListScrollsTogether() {
        open()
        // Drawer row 2 switches the content list to trades.
        section(2)
        assertEquals("Gold 2506", text(0, R.id.tvContractName))
        assertEquals("09:31:05", text(0, R.id.tvTime))
        assertEquals("10:02:44", text(1, R.id.tvTime))
        assertEquals("558.24", text(0, R.id.tvPrice))
        assertEquals(main.getColor(R.color.price_up), color(0, R.id.tvDirection))
        assertEquals(main.getColor(R.color.price_down), color(1, R.id.tvDirection))
        val header = main.findViewById<View>(R.id.headerScroll)
        // Scrolling the header by 120 px must scroll each row's scrollContainer too.
        header.scrollTo(120, 0)
        shadowOf(Looper.getMainLooper()).idle()
        (0..1).forEach { assertTrue(content.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.scrollContainer).scrollX > 0) }
        // After three rebinds the adapter must still hold one view per row: two.
        assertEquals(2, rebound((content.adapter as TradeAdapter).getViews()))
    }

    @Test
    fun warningsListSelectsRowAndCrossedThresholdShowsPopup() {
        open()
        // Stored before the section opens, with only an up price set.
        WarningStore.update("w1", WarningBean("w1", "AU2506", "Gold 2506", warningUpPrice = 565.0, remark = "watch"))
        section(3)
        assertEquals("565.0", text(0, R.id.tvUpPrice))
        // With no down price, that cell is empty.
        assertEquals("", text(0, R.id.tvDownPrice))
        content.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, content.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.layoutSelected).visibility)
        // There is one warning row, so one kept view.
        assertEquals(1, rebound((content.adapter as WarningAdapter).getViews()))
        // 566 is above the 565 up price, which must raise the popup.
        server.setLastPrice("AU2506", 566.0)
        val popup = settle { shadowOf(app).latestPopupWindow?.takeIf { it.isShowing } }!!
        val message = popup.contentView.findViewById<TextView>(R.id.tvMessage).text.toString()
        // The message shows the threshold with two decimals, 565.00, while the list cell showed
        // 565.0.
        assertEquals("Gold 2506 reached the up warning price 565.00", message)
        popup.contentView.findViewById<View>(R.id.btnClose).performClick()
        // Close must dismiss the popup.
        assertEquals(true, settle { !popup.isShowing })
    }

    @Test
    fun logsListShowsTodaysFileAndSelects() {
        // A log entry is written before opening, so section 4 lists today's file.
        TradeLogManager.addLog("demo", TradeLogBean(DateUtils.currentDate, TradeLogBean.LogBean(0)))
        open()
        section(4)
        // Today's row is labelled month-day followed by (today).
        assertEquals(DateUtils.formatMillis(System.currentTimeMillis(), "MM-dd") + " (today)", text(0, R.id.tvDate))
        content.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(main.getColor(R.color.log_text_selected), color(0, R.id.tvDate))
        // A selected date cell's background must not be a plain ColorDrawable.
        assertTrue(cell(0, R.id.tvDate)!!.background !is ColorDrawable)
    }
}
