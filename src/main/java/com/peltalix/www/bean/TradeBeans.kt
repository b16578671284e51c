/*
 * Defines the shapes that the trade socket and local stores fill: a message wrapper, contracts,
 * quotes, trades, working orders and price warnings. MainActivity lets Gson fill them by field
 * name. Every field has a default, so a key missing from a message keeps that default.
 */
package com.peltalix.www.bean

/** A trade socket message: its request code, answer data and the request's serial number. */
class TradeMessage<T>(var code: String = "", var data: T? = null, var serialNum: String = "")

/**
 * A contract. contractCode plus isMainConnection form ExchangeCache's lookup key, and contractCode
 * alone matches quotes, orders and warnings.
 */
class ExchangeBean(
    var contractCode: String? = null,
    var contractName: String = "",
    var productCode: String? = null,
    var productName: String = "",
    var isMainConnection: Int = 0,
    var isMain: Int = 0,
    var tickSize: String? = null,
)

/** A contract's quote: last price lp at precision py, change crt, change value cvl, volume ts, turnover tr. */
class QuoteBean(
    var contractCode: String = "",
    var lp: Double = 0.0,
    var py: Int = 2,
    var crt: Double = 0.0,
    var cvl: Double = 0.0,
    var ts: Double = 0.0,
    var tr: Double = 0.0,
)

/** A trade. */
class Trade3002Bean(
    var contractCode: String = "",
    var contractName: String = "",
    var createTime: String = "",
    var direction: String = "",
    var directionName: String = "",
    var openOffsetName: String = "",
    var tradePrice: Double = 0.0,
    var volume: String = "",
    var systemFee: Double = 0.0,
    var closeProfit: Double = 0.0,
)

/** A working order. */
class Trade3003Bean(var orderId: String = "", var contractCode: String = "", var orderPrice: Double = 0.0)

/** A price warning of one account; a threshold of 0.0 is unset. */
class WarningBean(
    var warnId: String = "",
    var contractCode: String? = null,
    var name: String = "",
    var warningUpPrice: Double = 0.0,
    var warningDownPrice: Double = 0.0,
    var warningUpGain: Double = 0.0,
    var warningDownGain: Double = 0.0,
    var remark: String = "",
    var isSelect: Boolean = false,
)
