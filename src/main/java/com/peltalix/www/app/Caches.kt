/*
 * Holds in-memory, process-wide copies of trade-socket data that MainActivity fills and the chart
 * fragment reads, so nothing survives a restart. The lists are shared mutable instances that are
 * refilled in place.
 */
package com.peltalix.www.app

import com.peltalix.www.bean.ExchangeBean
import com.peltalix.www.bean.QuoteBean
import com.peltalix.www.bean.Trade3002Bean
import com.peltalix.www.bean.Trade3003Bean
import com.peltalix.www.bean.TradeMessage

/** The contracts from the trade socket, in the server's order, found by code + isMainConnection. */
object ExchangeCache {
    val list = ArrayList<ExchangeBean>()

    fun put(contracts: List<ExchangeBean>) {
        list.clear()
        list.addAll(contracts)
    }

    /**
     * The key is the code followed by the isMainConnection number. For example, code "AB" with 1
     * matches "AB1", and a null code becomes "null1".
     */
    fun getExchange(key: String): ExchangeBean? = list.firstOrNull { it.contractCode + it.isMainConnection == key }
}

/** The latest quote message of each contract. */
object MarketDataCache {
    private val quotes = HashMap<String, TradeMessage<QuoteBean>>()

    fun put(quote: QuoteBean) {
        // A newer quote for the same code replaces the older one. Only data is set, so the code
        // and serial stay empty.
        quotes[quote.contractCode] = TradeMessage(data = quote)
    }

    fun getQuote(code: String): TradeMessage<QuoteBean>? = quotes[code]
}

/** The account's trades and working orders from the trade socket. */
object TradeDataManager {
    val trades = ArrayList<Trade3002Bean>()
    val orders = ArrayList<Trade3003Bean>()

    fun clear() {
        trades.clear()
        orders.clear()
    }
}

/** The logged-in account's data from the trade socket. */
object AccountDataManager {
    var account: Map<String, Any?>? = null

    fun clear() {
        account = null
    }
}
