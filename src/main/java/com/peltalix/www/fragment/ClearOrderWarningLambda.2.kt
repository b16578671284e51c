package com.peltalix.www.fragment

import com.github.chart.entities.OrderEntity
import com.peltalix.www.R
import com.peltalix.www.app.AppInfo
import com.peltalix.www.app.WarningStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun clearOrderWarning(data: OrderEntity, that: OrderFragment) {
    val value = WarningStore.Companion.loadWarnings(AppInfo.currentAccount()).firstOrNull {
        it.warnId == data.id
    }

    // If no stored warning matches this id, nothing changes and the chart is not refreshed.
    value?.let { bean ->
        if (data.priceTag == that.getString(R.string.price_tag_up)) {
            // Clearing the up price on a record whose other thresholds are all zero removes the
            // whole record rather than saving an empty one.
            if (bean.warningDownPrice == 0.0 && bean.warningUpGain == 0.0 && bean.warningDownGain == 0.0) {
                WarningStore.Companion.removeWarning(data.id)
            } else {
                bean.warningUpPrice = 0.0
                WarningStore.Companion.saveWarning(bean.warnId, bean)
            }
        } else {
            // Same rule as the up side, with the down price cleared.
            if (bean.warningUpPrice == 0.0 && bean.warningUpGain == 0.0 && bean.warningDownGain == 0.0
            ) {
                WarningStore.Companion.removeWarning(data.id)
            } else {
                bean.warningDownPrice = 0.0
                WarningStore.Companion.saveWarning(bean.warnId, bean)
            }
        }
        // Chart lines are redrawn on the main thread.
        withContext(Dispatchers.Main) {
            that.refreshOrderLines(data)
        }
    }
}
