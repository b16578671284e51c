/*
 * Text helpers for debug output and market keys: unescaping backslash sequences, tab-indented JSON
 * layout, a media-type check that decides whether a body is text, instrument key building, and
 * code and tick-size lookups. The tick-size helper reads the market-data and exchange caches. The
 * rest is string work, plus logging in the media-type check.
 */
package com.peltalix.www.utils

import com.peltalix.www.app.ExchangeCache
import com.peltalix.www.app.MarketDataCache
import com.peltalix.www.bean.ExchangeBean

import okhttp3.MediaType

object JsonStringUtils {
    fun unescapeUnicode(theString: String): String {
        val len = theString.length
        val outBuffer = StringBuffer(len)
        var index = 0
        while (index < len) {
            var aChar: Char = theString[index++]
            if (aChar == '\\') {
                aChar = theString[index++]
                if (aChar == 'u') {
                    var value = 0
                    for (i in 0..3) {
                        aChar = theString[index++]
                        when (aChar) {
                            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' -> value = (value shl 4) + aChar.code - '0'.code
                            'a', 'b', 'c', 'd', 'e', 'f' -> value = (value shl 4) + 10 + aChar.code - 'a'.code
                            'A', 'B', 'C', 'D', 'E', 'F' -> value = (value shl 4) + 10 + aChar.code - 'A'.code
                            else -> throw IllegalArgumentException(
                                    "Malformed   \\uxxxx   encoding.")
                        }
                    }
                    outBuffer.append(value.toChar())
                } else {
                    if (aChar == 't') aChar = '\t' else if (aChar == 'r') aChar = '\r' else if (aChar == 'n') aChar = '\n' else if (aChar == 'f') aChar = '\u000C'
                    outBuffer.append(aChar)
                }
            } else {
                outBuffer.append(aChar)
            }
        }
        return outBuffer.toString()
    }


    /**
     * 追加n个tab缩进
     *
     * @param count
     */
    private fun StringBuilder.appendIndent(count: Int) {
        for (i in 0 until count) {
            append('\t')
        }
    }

    /**
     * 转换json,使数据格式化
     *
     * @param json 待转换的json
     * @return 排版整齐的json
     */
    fun formatJson(json: String?): String {
        // Null and empty input both give an empty string.
        if (json == null || "" == json) {
            return ""
        }
        val stringBuilder = StringBuilder()
        // Holds the previous character, so a comma right after a backslash stays on the same line.
        var fontCh = 0.toChar()
        var tabCount = 0
        var i = 0
        while (i < json.length) {
            val currentCh = json[i]
            // Opening brackets end a line and raise the indent, and closing brackets start a new
            // line one level shallower. Example: {"a":[1,2]} becomes { then tab "a":[ then two
            // tabs 1, then two tabs 2 then tab ] then }.
            if (currentCh == '[' || currentCh == '{') {
                stringBuilder.append(currentCh)
                stringBuilder.append('\n')
                tabCount++
                stringBuilder.appendIndent(tabCount)
            } else if (currentCh == ']' || currentCh == '}') {
                stringBuilder.append('\n')
                // Extra closing brackets push tabCount below zero, and appendIndent then writes no
                // tabs because its range is empty.
                tabCount--
                stringBuilder.appendIndent(tabCount)
                stringBuilder.append(currentCh)
            } else if (currentCh == ',') {
                stringBuilder.append(currentCh)
                if (fontCh != '\\') {
                    stringBuilder.append('\n')
                    stringBuilder.appendIndent(tabCount)
                }
            } else {
                stringBuilder.append(currentCh)
            }
            i++
            fontCh = currentCh
        }
        return stringBuilder.toString()
    }


    /**
     * Null gives false without logging. Otherwise it logs type and subtype, labelled as response
     * or request by isResponseBody. The whitelist test is a case-sensitive substring check of each
     * part against the pipe-joined lists: application/json and text/plain pass, image/png fails.
     */
    fun isTextMediaType(type: MediaType?, isResponseBody: Boolean): Boolean {
        if (type == null) return false
        if (isResponseBody) {
            LogUtils.log("响应体类型：${type.type}")
            LogUtils.log("响应体具体类型：${type.subtype}")

        } else {
            LogUtils.log("请求体类型：${type.type}")
            LogUtils.log("请求体具体类型：${type.subtype}")
        }
        // 白名单策略
        return ("application|text".contains(type.type, false) && "json|x-www-form-urlencoded|html|plain".contains(type.subtype, false))
    }

    /**
     * Example: code "ABC" with exchange 5 gives "ABC_5".
     */
    fun buildInstrumentKey(instrumentCode: String, exchangeCode: Long): String {
        return "${instrumentCode}_${exchangeCode}"
    }

    /**
     * Uses productCode when isMainConnection is exactly 1, otherwise contractCode. A null choice
     * becomes an empty string, with no fallback to the other code.
     */
    fun ExchangeBean.getDisplayCode(): String {
        return if (isMainConnection == 1) productCode ?: ""
        else contractCode ?: ""
    }

    fun parseTickSize(code: String?): Double {
        val marketData = MarketDataCache.getQuote(code ?: "")?.data
        return marketData?.run {
            val cached = ExchangeCache.getExchange(code + "0")?.tickSize ?: ""
            val tickSize = cached.ifBlank { (py / 100.0).toString() }
            tickSize.toDouble()
        } ?: 1.0
    }

}
