package com.peltalix.www.fragment

import com.peltalix.www.bean.Trade3003Bean
import com.peltalix.www.utils.JsonStringUtils

/** Updates the limit line of the chart, or adds a new order line when there are no orders. */
internal fun TradeFragment.updateLimitLineLambda(it: List<Trade3003Bean>) {
    // With orders present, the existing limit line is adjusted. With an empty list, an unlabeled
    // order line is added at 1.0.
    if (it.isNotEmpty()) {
        bindView.chart.modifyLimit(
            tickSize = JsonStringUtils.parseTickSize(exchangeBean?.contractCode)
        )
    } else {
        bindView.chart.addOrder(
            text = "",
            value = 1.0,
            tickSize = JsonStringUtils.parseTickSize(exchangeBean?.contractCode)
        )
    }
}
