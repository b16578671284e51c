/*
 * Builds the chart library's time-bar settings for a DayLineView. The view passes an instance to
 * setTimeBarConfig, and each invoke fills an a_2 from util.a results, the view's bar height and
 * three resource colours.
 */
package com.peltalix.www.view.chart

import android.content.Context
import com.github.chart.childchart.timebar.a_2
import com.github.chart.util.b_2
import com.peltalix.www.R

/**
 * 日线视图时间轴配置的初始化
 * @property context Context
 * @property view DayLineView
 */
internal class DayLineTimeBarConfig(private val context: Context, private val view: DayLineView) : Function0<a_2> {
    /**
     * Each call returns a new a_2, reading colours and timeBarHeight at call time rather than when
     * this config is built.
     */
    override fun invoke(): a_2 {
        val util = b_2.a
        return a_2().apply {
            // The same util.a(context, 11f) result is also passed to H below.
            J(util.a(context, 11f))
            // The float height is truncated: 52.5 px would become 52.
            m(view.timeBarHeight.toInt())
            // Context.getColor needs API level 23 or later.
            I(context.getColor(R.color.c0))
            D(context.getColor(R.color.i0))
            F(context.getColor(R.color.d))
            H(util.a(context, 11f))
        }
    }
}
