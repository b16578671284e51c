/*
 * Adds a stop line to the fragment's chart, with the tick size parsed from the current contract
 * code.
 */
package com.peltalix.www.fragment

import com.peltalix.www.utils.JsonStringUtils

/** Adds a stop line to the chart. */
internal fun TradeFragment.addStopLineLambda() {
    bindView.chart.addStop(
        tickSize = JsonStringUtils.parseTickSize(exchangeBean?.contractCode)
    )
}

/**
 * This variant takes the fragment as an argument and passes null for the other two chart
 * arguments.
 */
fun addStopLine(that: TradeFragment) {
    val chart = that.bindView.chart
    chart.addStop(null, JsonStringUtils.parseTickSize(that.exchangeBean?.contractCode), null)
}
