/*
 * Clears one side of the stored price warning whose id matches the order, then refreshes that
 * order on the main dispatcher. The order's price tag picks the side, either warningUpPrice or
 * warningDownPrice. When the other price and both gains are already zero, the whole entry is
 * removed instead of updated. Nothing happens when the logged-in account has no matching warning.
 */
package com.peltalix.www.fragment

import com.github.chart.entities.OrderEntity
import com.peltalix.www.R
import com.peltalix.www.app.AppInfo
import com.peltalix.www.app.WarningStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Clears the warning price that belongs to the order and refreshes the order on the main thread. */
internal suspend fun TradeFragment.clearOrderWarningLambda(orderEntity: OrderEntity) {
    // Only the first warning whose warnId equals the order id is handled.
    val exist =
        WarningStore.load(AppInfo.getLoginAccount()).firstOrNull { it.warnId == orderEntity.id }
    if (exist != null) {
        // A tag equal to R.string.K6 clears the up price, but clearOrderWarning compares with
        // R.string.price_tag_up.
        if (orderEntity.priceTag == getString(R.string.K6)) {
            // Example: with only the up price set, all three of these are zero, so the entry is
            // removed.
            if (exist.warningDownPrice == 0.0 && exist.warningUpGain == 0.0 && exist.warningDownGain == 0.0) {
                WarningStore.remove(orderEntity.id)
            } else {
                exist.warningUpPrice = 0.0
                WarningStore.update(exist.warnId, exist)
            }
        } else {
            if (exist.warningUpPrice == 0.0 && exist.warningUpGain == 0.0 && exist.warningDownGain == 0.0) {
                WarningStore.remove(orderEntity.id)
            } else {
                exist.warningDownPrice = 0.0
                WarningStore.update(exist.warnId, exist)
            }
        }

        // The refresh runs after the store change, so it reads the updated warning.
        withContext(Dispatchers.Main) {
            notifyOrderUpdate(orderEntity)
        }
    }
}

suspend fun clearOrderWarning(data: OrderEntity, that: TradeFragment) {
    val value = WarningStore.load(AppInfo.getLoginAccount()).firstOrNull {
        it.warnId == data.id
    }

    value?.let { bean ->
        if (data.priceTag == that.getString(R.string.price_tag_up)) {
            if (bean.warningDownPrice == 0.0 && bean.warningUpGain == 0.0 && bean.warningDownGain == 0.0) {
                WarningStore.remove(data.id)
            } else {
                bean.warningUpPrice = 0.0
                WarningStore.update(bean.warnId, bean)
            }
        } else {
            if (bean.warningUpPrice == 0.0 && bean.warningUpGain == 0.0 && bean.warningDownGain == 0.0
            ) {
                WarningStore.remove(data.id)
            } else {
                bean.warningDownPrice = 0.0
                WarningStore.update(bean.warnId, bean)
            }
        }
        withContext(Dispatchers.Main) {
            that.notifyOrderUpdate(data)
        }
    }
}
