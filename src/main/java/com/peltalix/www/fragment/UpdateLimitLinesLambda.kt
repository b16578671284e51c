/*
 * Updates the chart's limit line using the contract's tick size: a non-empty list modifies the
 * existing line, an empty list adds one.
 */
package com.peltalix.www.fragment

import com.peltalix.www.bean.Trade3003Bean
import com.peltalix.www.utils.JsonStringUtils

fun updateLimitLines(value: MutableList<Trade3003Bean>, that: TradeFragment) {
    val chart = that.bindView.chart
    if (value.isNotEmpty()) {
        chart.modifyLimit(null,
            null,
            JsonStringUtils.parseTickSize(that.exchangeBean?.contractCode))
    } else {
        chart.addOrder(null,
            "",
            1.0,
            JsonStringUtils.parseTickSize(that.exchangeBean?.contractCode))
    }
}
