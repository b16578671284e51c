/*
 * Checks under Robolectric that the price setting screen marks the stored price mode, and that
 * tapping another mode moves the mark and stores that mode.
 */
package com.peltalix.www

import android.graphics.drawable.ColorDrawable
import android.view.View
import com.peltalix.www.activity.OrderPriceSettingActivity
import com.peltalix.www.app.PriceModeStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrderPriceSettingActivityTest {
    @Test
    fun storedModeIsHighlightedAndTapStoresTheNewOne() {
        // Mode 4 is stored before the activity is built, so any highlight seen at setup must come
        // from the stored value.
        PriceModeStore.setPriceMode(4)
        val activity = Robolectric.buildActivity(OrderPriceSettingActivity::class.java).setup().get()
        val ids = listOf(R.id.price_mode_0, R.id.price_mode_1, R.id.price_mode_3, R.id.price_mode_4, R.id.price_mode_5, R.id.price_mode_6)
        // Gives the ids whose background is a ColorDrawable in the selected colour, so each check
        // also proves that exactly one mode is marked.
        val highlighted = {
            ids.filter { (activity.findViewById<View>(it).background as? ColorDrawable)?.color == activity.getColor(R.color.price_mode_selected) }
        }
        assertEquals(listOf(R.id.price_mode_4), highlighted())
        activity.findViewById<View>(R.id.price_mode_1).performClick()
        assertEquals(listOf(R.id.price_mode_1), highlighted())
        assertEquals(1, PriceModeStore.getPriceMode())
    }
}
