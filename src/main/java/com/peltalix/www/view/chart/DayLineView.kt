/*
 * A ChartView whose time bar is configured from this app's resources as soon as the view is
 * constructed.
 */
package com.peltalix.www.view.chart

import android.content.Context
import android.util.AttributeSet
import com.github.chart.ChartView

/** The day-line chart; its time bar takes the app's colours and sizes. */
class DayLineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ChartView(context, attrs) {
    /**
     * 20 dp in pixels, for example 60.0 at density 3.0. It is declared before init, so it is
     * already set there.
     */
    val timeBarHeight: Float = resources.displayMetrics.density * 20

    init {
        setTimeBarConfig(DayLineTimeBarConfig(context, this))
    }
}
