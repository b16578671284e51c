/*
 * Updates the chart's warning line using the contract's tick size: a non-empty list makes it
 * modifiable, an empty list adds one.
 */
package com.peltalix.www.fragment

import com.peltalix.www.bean.WarningBean
import com.peltalix.www.utils.JsonStringUtils

fun updateWarnLines(value: MutableList<WarningBean>, that: TradeFragment) {
    val chart = that.bindView.chart
    if (value.isNotEmpty()) {
        //创建、可以修改
        chart.modifyWarn(JsonStringUtils.parseTickSize(that.exchangeBean?.contractCode))
    } else {
        //删除、可以创建
        chart.addWarn(null, JsonStringUtils.parseTickSize(that.exchangeBean?.contractCode))
    }
}
