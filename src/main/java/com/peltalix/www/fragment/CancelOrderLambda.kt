/*
 * Posts a cancel request for one order, shows a toast chosen by any nonzero error code, and
 * returns the result either way. A failure is logged under the ApiCaller tag as it is converted.
 * Some branches switch to the main dispatcher before the toast. The 504, 4001 and 4002 branches
 * show it from the caller's dispatcher.
 */
package com.peltalix.www.fragment

import android.content.Context
import android.widget.Toast
import com.alibaba.fastjson.JSONObject
import com.github.chart.entities.OrderEntity
import com.orhanobut.hawk.Hawk
import com.peltalix.www.R
import com.peltalix.www.bean.HttpResult
import com.peltalix.www.http.HttpClients
import com.peltalix.www.utils.FormatUtils
import com.peltalix.www.utils.LogUtils
import http.ApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Sends the cancel request for the order and reports a failed result to the user. */
internal suspend fun TradeFragment.cancelOrderLambda(
    context: Context,
    orderEntity: OrderEntity,
): HttpResult<*> {
    // Any exception from building or posting the request becomes a result through
    // ApiException.toHttpResult, so the checks below always have a result to inspect.
    val result = runCatching {
        val params = JSONObject()
        params.put("orderId", orderEntity.id)

        // The API is picked by the fragment's apiContext, and the posted body holds only orderId.
        HttpClients.getApi(apiContext).post(params)
    }.getOrElse { e ->
        ApiException.toHttpResult<Any>(context, e).also {
            LogUtils.error("ApiCaller", e.message)
        }
    }

    // An error code of zero skips every toast and returns the result unchanged.
    if (result.errorCode != 0) {
        when (result.errorCode) {
            -1 -> withContext(Dispatchers.Main) {
                Toast.makeText(context, R.string.login_expired, Toast.LENGTH_SHORT).show()
            }
            400 -> withContext(Dispatchers.Main) {
                LogUtils.showToast(R.string.request_error)
            }
            500 -> withContext(Dispatchers.Main) {
                LogUtils.showToast(R.string.server_error)
            }
            504 -> {
                LogUtils.showToast("断网中，没有网络缓存")
            }
            4000 -> {
                // Code 4000 shows the server message only while the stored networkStatus is 1,
                // which is also the default when the key is unset.
                if (Hawk.get("networkStatus", 1) == 1) {
                    withContext(Dispatchers.Main) {
                        result.message?.let { LogUtils.showToast(it) }
                    }
                }
            }
            4001 -> {
                LogUtils.showToast("网络连接超时或者网络连接不可达")
            }
            4002 -> {
                LogUtils.showToast("IO异常")
            }
            else -> {
                // Other codes show the server message and stay silent when it is null.
                result.message?.let {
                    withContext(Dispatchers.Main) {
                        FormatUtils.showToast(it)
                    }
                }
            }
        }
    }
    return result
}
