/*
 * Formats numbers for display and shows toasts. formatMoney and formatVolume both go through
 * formatPrice, which rounds with BigDecimal, so output never uses exponent notation and a negative
 * precision is treated as zero.
 */
package com.peltalix.www.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.peltalix.www.app.MyApplication
import java.math.BigDecimal
import java.math.RoundingMode

object FormatUtils {
    /**
     * Bound to the main looper, so toasts posted from worker threads are shown on the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Shows [message] as a toast; callable from any thread. */
    fun showToast(message: String?) {
        // A null message posts nothing at all.
        if (message == null) return
        mainHandler.post { Toast.makeText(MyApplication.getAppContext(), message, Toast.LENGTH_SHORT).show() }
    }

    fun getString(context: Context, id: Int): String = context.getString(id)

    fun formatString(context: Context, id: Int, vararg args: Any?): String = context.getString(id, *args)

    /** [value] with exactly [precision] decimals, rounded half up. */
    fun formatPrice(value: Double, precision: Int): String =
        BigDecimal.valueOf(value).setScale(precision.coerceAtLeast(0), RoundingMode.HALF_UP).toPlainString()

    fun formatMoney(value: Double): String = formatPrice(value, 2)

    /** Volumes: whole numbers, with 万 (10,000) or 亿 (100,000,000) for large ones. */
    fun formatVolume(value: Double): String = when {
        // Example: 123456789.0 / 1e8 = 1.2345..., shown as 1.23亿. abs lets negative values use the
        // same units.
        Math.abs(value) >= 1e8 -> formatPrice(value / 1e8, 2) + "亿"
        // Example: 12345.0 gives 1.23万. Below 10,000 the value is rounded to a whole number, so
        // 9999.5 becomes 10000 with no unit.
        Math.abs(value) >= 1e4 -> formatPrice(value / 1e4, 2) + "万"
        else -> formatPrice(value, 0)
    }
}
