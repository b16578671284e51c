/*
 * Posts the order's id to the API and turns any non-zero errorCode into user feedback before
 * returning the result unchanged. Thrown failures are turned into HttpResult too, so one errorCode
 * dispatch covers both transport and server errors.
 */
package com.peltalix.www.fragment

import android.content.Context
import com.alibaba.fastjson.JSONObject
import com.github.chart.entities.OrderEntity
import com.orhanobut.hawk.Hawk
import com.peltalix.www.app.AppInfo
import com.peltalix.www.bean.HttpResult
import com.peltalix.www.http.HttpClients
import com.peltalix.www.utils.FormatUtils
import com.peltalix.www.utils.LogUtils
import http.ApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Never throws: any failure becomes an HttpResult through ApiException.toHttpResult, so the caller
 * always gets a result back.
 */
suspend fun orderRequest(context: Context?, data: OrderEntity, that: TradeFragment): HttpResult<Any> {
    val result = try {
        val params = JSONObject()
        params.put("orderId", data.id)
        HttpClients.getApi(that.apiContext)
            .post(params)
    } catch (e: Throwable) {
        // With a null context, the fragment's apiContext is used for the conversion.
        ApiException.toHttpResult<Any>(context ?: that.apiContext, e).also {
            LogUtils.error("ApiCaller", e.message)
        }
    }

    if (result.errorCode != 0) {
        when (result.errorCode) {
            -1 -> withContext(Dispatchers.Main) { AppInfo.alarmForLogin(context) }
            400 -> withContext(Dispatchers.Main) { AppInfo.alarmForBadRequest() }
            500 -> withContext(Dispatchers.Main) { AppInfo.alarmForServerRequest() }
            504->LogUtils.logWarning("断网中，没有网络缓存")
            4000 -> {
                // The alert appears only when the stored networkStatus is 1, which is also the
                // default when nothing is stored.
                val networkStatus = Hawk.get("networkStatus", 1)
                if (networkStatus == 1) {
                    withContext(Dispatchers.Main) { AppInfo.alarmForNetError(result) }
                }
            }

            4001 -> {
                LogUtils.logWarning("网络连接超时或者网络连接不可达")
            }

            4002 -> {
                LogUtils.logWarning("IO异常")
            }

            else -> result.message?.let {
                withContext(Dispatchers.Main) { FormatUtils.showToast(it) }
            }
        }
    }
    return result
}
