package com.peltalix.www.fragment

import com.peltalix.www.bean.WarningBean
import com.peltalix.www.utils.JsonStringUtils

/** Updates the warning line of the chart, or adds one when there are no warnings. */
internal fun TradeFragment.updateWarnLineLambda(warns: List<WarningBean>) {
    // Existing warnings mean the line is modified, and an empty list adds one. Both use the
    // contract's tick size.
    if (warns.isNotEmpty()) {
        bindView.chart.modifyWarn(
            JsonStringUtils.parseTickSize(exchangeBean?.contractCode)
        )
    } else {
        bindView.chart.addWarn(
            tickSize = JsonStringUtils.parseTickSize(exchangeBean?.contractCode)
        )
    }
}
