/*
 * Keeps one app-wide WebSocket to the trade server alive and passes its events to a single
 * Listener. connect() opens a socket whose URL and token are read fresh from PriceModeStore and
 * AppInfo on each attempt. OkHttp callbacks set the connected and connecting flags, while all
 * timers (connect timeout, heartbeat, reply timeout, reconnect) run on a main-looper Handler. Any
 * failure or timeout goes through handleDisconnect, which clears the timers and schedules
 * reconnect after a delay that grows with retryCount, up to maxRetries attempts. disconnect()
 * drops every pending timer and closes the socket without scheduling a retry.
 */
package com.peltalix.www.webSocket

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.peltalix.www.app.AppInfo
import com.peltalix.www.app.PriceModeStore
import com.peltalix.www.http.HttpClients
import com.peltalix.www.utils.LogUtils
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class TradeWebSocketClient {

    /**
     * These methods are called straight from OkHttp's WebSocket callbacks, not posted to the main
     * handler, so implementations may run off the main thread.
     */
    interface Listener {
        fun onOpen()
        fun onClosed()
        fun onMessage(text: String?)
        fun onFailure()
    }

    companion object {
        private const val TAG = "TradeWebSocketClient"

        /**
         * Built on the first getInstance() call; SYNCHRONIZED makes concurrent first calls share
         * one instance.
         */
        @get:JvmName("lazyInstance") private val instance: TradeWebSocketClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            TradeWebSocketClient()
        }

        fun getInstance(): TradeWebSocketClient = instance
    }


    private var webSocket: WebSocket? = null
    private var listener: Listener? = null
    /**
     * Both false means idle, which is the only state in which connect() and reconnect() open a new
     * socket and in which handleDisconnect does anything.
     */
    private val connected = AtomicBoolean(false)
    private val connecting = AtomicBoolean(false)


    private val heartbeatInterval = 10_000L   // 心跳间隔
    private val timeout = 15_000L             // 超时时间
    private val maxRetries = 60               // 最大重连次数
    /**
     * Attempts since the last successful open; reset by onOpen, connect(), disconnect(), and by
     * openSocket when the server URL or token has changed.
     */
    private val retryCount = AtomicInteger(0)
    // Counts opened sockets; a socket's callbacks act only while it is the newest one.
    private val socketCount = AtomicInteger(0)


    private var baseUrl: String = ""
    private var token: String = ""

    private val handler = Handler(Looper.getMainLooper())


    /**
     * Reposts itself every heartbeatInterval until handleDisconnect or disconnect removes it;
     * while not connected the ping is skipped but the loop continues.
     */
    private val heartbeatRunnable = object : Runnable {
        override fun run() {
            if (connected.get()) {
                sendHeartbeat()
            }
            handler.postDelayed(this, heartbeatInterval)
        }
    }


    /**
     * Posted after each successful ping and removed by any incoming message, so 15 s with no
     * message after a ping forces a reconnect.
     */
    private val timeoutRunnable = Runnable { onHeartbeatTimeout() }
    private val reconnectRunnable = Runnable { reconnect() }


    /**
     * Backoff by attempts so far: retryCount 0–2 gives 1000 ms, 3–5 gives 3000 ms, and 6 or more
     * gives 10000 ms, so a retryCount of 4 waits 3 s.
     */
    private fun getReconnectDelay(): Long {
        val count = retryCount.get()
        return when {
            count < 3 -> 1000L
            count < 6 -> 3000L
            else -> 10000L
        }
    }

    private fun openSocket() {
        connecting.set(true)
        val socketNumber = socketCount.incrementAndGet()
        LogUtils.info(TAG, "尝试连接... 重连次数: ${retryCount.get()}")

        // A changed server or a new login restarts the retry budget at 0, even in the middle of a
        // retry sequence.
        val newBaseUrl = PriceModeStore.getServerUrl()
        val newToken = AppInfo.getToken()
        if (baseUrl != newBaseUrl || token != newToken) {
            baseUrl = newBaseUrl
            token = newToken
            retryCount.set(0)
        }
        // The token travels in the query string, so it is part of the request URL.
        val request = Request.Builder().url("${baseUrl}/webSocket?clientType=APP&token=$newToken").build()
        webSocket = HttpClients.getWebSocketClient(timeout)
            .newWebSocket(request, object : WebSocketListener() {

                override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                    if (socketNumber != socketCount.get()) return
                    LogUtils.info(TAG, "交易连接关闭: $reason")
                    handleDisconnect(retry = false)
                    listener?.onClosed()
                }

                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                    if (socketNumber != socketCount.get()) return
                    LogUtils.error(TAG, "交易连接失败: ${t.message}")
                    handleDisconnect(retry = true)
                    listener?.onFailure()
                    // 记录响应状态
                    response?.let {
                        LogUtils.error(TAG, "交易连接失败--响应码: ${it.code}, 响应信息: ${it.message}")
                    }
                }

                override fun onMessage(webSocket: WebSocket, text: String) {
                    // Any text message counts as a reply to the last ping. Unlike the other
                    // callbacks, this one does not check socketNumber.
                    handler.removeCallbacks(timeoutRunnable)
                    Log.d(TAG, "收到消息: $text")
                    listener?.onMessage(text)
                }

                override fun onOpen(webSocket: WebSocket, response: Response) {
                    if (socketNumber != socketCount.get()) return
                    // Kept here too: onOpen can come before newWebSocket() returns, and the
                    // listener's first sendMessage must reach this socket.
                    this@TradeWebSocketClient.webSocket = webSocket
                    connecting.set(false)
                    connected.set(true)
                    retryCount.set(0)
                    LogUtils.info(TAG, "交易连接成功")
                    handler.post(heartbeatRunnable)
                    listener?.onOpen()
                }
            })
        // 超时检测：连接超时处理
        handler.postDelayed({ onConnectTimeout() }, timeout)
    }


    private fun onConnectTimeout() {
        if (connecting.get()) {
            LogUtils.error(TAG, "连接超时")
            handleDisconnect(retry = true)
        }
    }


    private fun handleDisconnect(retry: Boolean) {
        // Returning when already idle turns repeated reports into no-ops. For example, after a
        // connect timeout cancels the socket, the resulting onFailure cannot schedule a second
        // reconnect.
        if (!connected.get() && !connecting.get()) return

        connected.set(false)
        connecting.set(false)
        handler.removeCallbacks(heartbeatRunnable)
        handler.removeCallbacks(timeoutRunnable)
        // Removing any queued reconnect first keeps at most one pending at a time.
        handler.removeCallbacks(reconnectRunnable)

        if (retry) {
            // The socket given up on is cancelled, so it can't stay open beside the next one.
            webSocket?.cancel()
            val delay = getReconnectDelay()
            LogUtils.info(TAG, "${delay}ms后尝试重连...")
            handler.postDelayed(reconnectRunnable, delay)
        }
    }

    private fun onHeartbeatTimeout() {
        LogUtils.error(TAG, "心跳超时，触发重连")
        handleDisconnect(retry = true)
    }

    private fun reconnect() {
        // Stops after maxRetries (60) attempts until connect() resets the count. The flag check
        // drops a reconnect if a socket is already open or opening.
        if (!connected.get() && !connecting.get() && retryCount.get() < maxRetries) {
            // Incremented before opening, so the attempt number logged in openSocket normally
            // starts at 1.
            retryCount.incrementAndGet()
            openSocket()
        }
    }

    private fun sendHeartbeat() {
        if (!connected.get()) return
        try {
            LogUtils.info(TAG, "发送心跳")
            // send returns false when OkHttp will not enqueue the message; a null webSocket also
            // counts as a failure.
            val ok = webSocket?.send("ping") == true
            if (ok) handler.postDelayed(timeoutRunnable, timeout)
            else handleDisconnect(retry = true)
        } catch (e: Exception) {
            LogUtils.error(TAG, "发送心跳失败: ${e.message}")
            handleDisconnect(retry = true)
        }
    }


    fun disconnect() {
        // Clears every queued runnable on the handler, including the connect-timeout lambda, which
        // has no reference to remove it by.
        handler.removeCallbacksAndMessages(null)
        handleDisconnect(retry = false)
        try {
            // 1000 is the WebSocket normal-closure code. The flags are already cleared, so a later
            // onClosed for this socket only notifies the listener.
            webSocket?.close(1000, "manual close")
        } catch (e: Exception) {
            webSocket?.cancel()
        } finally {
            webSocket = null
            retryCount.set(0)
        }
    }

    fun connect() {
        // Dropping a pending reconnect stops it from opening a second socket after this call.
        handler.removeCallbacks(reconnectRunnable)
        if (connected.get() || connecting.get()) return
        retryCount.set(0)
        openSocket()
    }


    fun getListener(): Listener? = listener
    fun getConnected(): AtomicBoolean = connected

    /**
     * Wraps content as {code, data, serialNum}. If no socket exists the message is dropped without
     * error, and send's result is not checked.
     */
    fun sendMessage(code: String, content: JSONObject, serialNum: String) {
        try {
            val json = JSONObject().apply {
                put("code", code)
                put("data", content)
                put("serialNum", serialNum)
            }
            LogUtils.info(TAG, "发送消息: $json")
            webSocket?.send(json.toString())
        } catch (e: Exception) {
            LogUtils.error(TAG, "发送消息失败: ${e.message}")
        }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }
}
