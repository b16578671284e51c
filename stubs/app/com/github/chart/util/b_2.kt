// Stand-in for the chart library com.github.chart (a renderer, not rebuilt): its size helper.
package com.github.chart.util

import android.content.Context
import android.util.TypedValue

class b_2 {
    /** Converts [dp] to pixels on this device. */
    fun a(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    companion object {
        @JvmField
        val a = b_2()
    }
}
