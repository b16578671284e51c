package com.peltalix.www.fragment

import com.peltalix.www.utils.JsonStringUtils

fun addStopLine(that: OrderFragment) {
    val chart = that.binding().chart
    // Tick size comes from the current contract code, which may be null.
    chart.addStop(null, JsonStringUtils.parseTickSize(that.exchangeBean()?.contractCode), null)
}
