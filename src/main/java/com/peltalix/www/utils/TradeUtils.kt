/*
 * Numeric helpers: (third+first)/(fourth+second), and the ts of a list's last element.
 */
package com.peltalix.www.utils

import com.peltalix.www.bean.QuoteBean

object TradeUtils {
    fun computeRatio(first: Double,second:Double,third:Double,fourth:Double):Double{
        return (third+first) / (fourth+second)
    }

    /**
     * An empty list returns defaultTs.
     */
    fun getLastTimestamp(trades: List<QuoteBean>,defaultTs: Double):Double{
        var ts=defaultTs
        trades.forEach {
            ts=it.ts
        }
        return ts
    }
}
