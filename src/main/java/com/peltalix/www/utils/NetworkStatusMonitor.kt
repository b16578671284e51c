/*
 * Watches connectivity and broadcasts confirmed changes. Each system callback resets retryCount
 * and replaces any pending check with a delayed one: what 1 after an available or changed network,
 * -1 after a loss. The handler re-checks the active network, then repeats. Only when the check
 * agrees does it store the status in Hawk and post a NetWorkStatusEvent. startMonitoring must run
 * first, since connectivityManager stays null until then.
 */
package com.peltalix.www.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper

import com.orhanobut.hawk.Hawk
import com.peltalix.www.app.MyApplication
import com.peltalix.www.event.NetWorkStatusEvent

import org.greenrobot.eventbus.EventBus

object NetworkStatusMonitor {

    class NetworkStatusCallback : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            LogUtils.log("NetWorkStatus:网络连接成功")
            super.onAvailable(network)
            retryCount = 0
            // Removing every pending message first means a burst of callbacks yields one check,
            // one second after the last, instead of several overlapping retry chains.
            handler?.removeCallbacksAndMessages(null)
            handler?.sendEmptyMessageDelayed(1, 1000)
        }

        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            LogUtils.log("NetWorkStatus:网络连接改变")
            super.onCapabilitiesChanged(network, networkCapabilities)
            retryCount = 0
            handler?.removeCallbacksAndMessages(null)
            handler?.sendEmptyMessageDelayed(1, 1000)
        }

        /**
         * Only logs and schedules no check.
         */
        override fun onLosing(network: Network, maxMsToLive: Int) {
            LogUtils.log("NetWorkStatus:网络正在断开连接")
            super.onLosing(network, maxMsToLive)
        }

        override fun onLost(network: Network) {
            LogUtils.log("NetWorkStatus:网络已断开连接")
            super.onLost(network)
            retryCount = 0
            handler?.removeCallbacksAndMessages(null)
            // Same sequence as onAvailable but schedules what -1, which tests for the absence of
            // an active network.
            handler?.sendEmptyMessageDelayed(-1, 1000)
        }

        override fun onUnavailable() {
            LogUtils.log("NetWorkStatus:网络连接超时或者网络连接不可达")
            super.onUnavailable()
            retryCount = 0
            handler?.removeCallbacksAndMessages(null)
            handler?.sendEmptyMessageDelayed(-1, 1000)
        }
    }

    private val networkCallback: NetworkStatusCallback by lazy {
        NetworkStatusCallback()
    }

    private const val MAX_RETRY_COUNT = 3
    /**
     * Shared by the callbacks, which reset it, and the handler, which counts repeats against
     * MAX_RETRY_COUNT.
     */
    private var retryCount: Int = 0

    /**
     * 延迟复查网络状态并发送事件，最多重复 MAX_RETRY_COUNT 次
     */
    private var handler: Handler? = Handler(Looper.myLooper() ?: Looper.getMainLooper()) {

        // Messages run on the looper of the thread that first touches this object, or on the main
        // looper if that thread has none. A check that disagrees with its what stores and posts
        // nothing.
        if (it.what == 1) {
            if (isNetworkAvailable()) {
                Hawk.put("networkStatus", 1)
                EventBus.getDefault()
                    .post(NetWorkStatusEvent(1))
            }
        } else {
            if (!isNetworkAvailable()) {
                Hawk.put("networkStatus", -1)
                EventBus.getDefault()
                    .post(NetWorkStatusEvent(-1))
            }
        }

        // Every message re-queues itself while retryCount is below 3, whether confirmed or not.
        // One callback therefore yields up to four checks, at 1 s, 3 s, 5 s and 7 s.
        if (retryCount < MAX_RETRY_COUNT) {
            retryCount++
            handler?.sendEmptyMessageDelayed(it.what, 2000)
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        false
    }

    private var connectivityManager: ConnectivityManager? = null

    fun startMonitoring() {
        // The manager is fetched once from the application context and reused.
        if (connectivityManager == null) {
            connectivityManager =
                MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        }

        val request = NetworkRequest
            .Builder()
            .build()
        // Callbacks, and so any scheduled checks, begin only after this registration.
        connectivityManager?.registerNetworkCallback(request, networkCallback)
    }

    fun stopMonitoring() {
        // Pending checks are dropped first, so queued checks post no events after monitoring
        // stops.
        handler?.removeCallbacksAndMessages(null)
        connectivityManager?.unregisterNetworkCallback(networkCallback)
    }

    /**
     * Only asks whether an active network exists and does not inspect its capabilities. Before
     * startMonitoring it always returns false.
     */
    fun isNetworkAvailable(): Boolean {
        val network = connectivityManager?.activeNetwork
        return network != null
    }
}
