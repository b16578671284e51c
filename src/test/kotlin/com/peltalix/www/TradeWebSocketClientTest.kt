/*
 * Tests TradeWebSocketClient against live local servers, recording its listener callbacks as
 * strings. The first test walks through a refused connect and a retry timed on the main looper's
 * clock. It then covers a successful open answered with pong, a sent message's reply, and
 * disconnect. The second test uses a MockWebServer that never answers after the upgrade. It checks
 * that a socket the client gives up on is cancelled, and that a late close of an abandoned socket
 * cannot clear the connected flag of the socket that replaced it.
 */
package com.peltalix.www

import com.alibaba.fastjson.JSONObject
import com.peltalix.stub.settle
import com.peltalix.www.app.AppInfo
import com.peltalix.www.bean.UserBean
import com.peltalix.www.webSocket.TradeWebSocketClient
import com.peltalix.www.app.PriceModeStore
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class TradeWebSocketClientTest : AppTest() {
    @Test
    fun refusedTokenRetriesAfterBackOffThenOpensPingsAndSends() {
        // CopyOnWriteArrayList, because callbacks may come on socket threads while the test reads
        // the list.
        val events = CopyOnWriteArrayList<String>()
        val client = TradeWebSocketClient.getInstance()
        client.setListener(object : TradeWebSocketClient.Listener {
            override fun onOpen() { events += "open" }
            override fun onClosed() { events += "closed" }
            override fun onMessage(text: String?) { events += text.toString() }
            override fun onFailure() { events += "failure" }
        })
        AppInfo.setUser(UserBean("demo", "bad-token"))
        client.connect()
        settle { "failure" in events }
        // The failed connect is expected to schedule a retry one second later on the main looper.
        // After 999 ms there is still only one failure, and the next 1 ms brings the second
        // attempt.
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS)
        assertTrue(events == listOf("failure"))
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS)
        settle { events.count { it == "failure" } == 2 }
        // After logIn, one more second of looper time lets the next retry open the socket, whose
        // ping is expected to be answered with pong.
        logIn()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        settle { "pong" in events }
        assertTrue(client.getConnected().get())
        // The reply to code 3003 is expected to echo serial number 7, which the check on the raw
        // message text finds.
        client.sendMessage("3003", JSONObject(), "7")
        settle { events.any { it.contains("\"serialNum\":\"7\"") } }
        client.disconnect()
        // Checked without settle: connected must already be false when disconnect returns.
        assertFalse(client.getConnected().get())
        assertTrue(events.containsAll(listOf("open", "pong")))
    }

    @Test
    fun socketsGivenUpOnAreCancelledAndCannotResetTheNextOne() {
        // Server-side sockets in the order they open, so the first can be told from the
        // reconnects; poll waits up to 10 s for each.
        val opened = LinkedBlockingQueue<WebSocket>()
        val failed = CopyOnWriteArrayList<WebSocket>()
        // A server that never answers a ping nor a close.
        val silent = MockWebServer()
        silent.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) { opened += webSocket }
                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { failed += webSocket }
            })
        }
        silent.start()
        PriceModeStore.setServerUrl(silent.url("/").toString())
        val client = TradeWebSocketClient.getInstance()
        client.connect()
        val first = opened.poll(10, TimeUnit.SECONDS)
        settle { client.getConnected().get() }
        // Sixteen seconds of looper time pass with no pong. The client is expected to give up on
        // the first socket and open a second. The first then shows up as failed on the server
        // side, meaning it was cancelled rather than closed.
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS)
        val second = opened.poll(10, TimeUnit.SECONDS)
        assertEquals(first, settle { failed.firstOrNull() })
        // settle gives null unless connected turns true in time, so assertNotNull checks that the
        // second socket counts as connected.
        assertNotNull(settle { client.getConnected().get() })
        client.disconnect()
        // disconnect then connect leaves the second socket abandoned and opens a third.
        client.connect()
        assertNotNull(opened.poll(10, TimeUnit.SECONDS))
        settle { client.getConnected().get() }
        // A late close of the abandoned second socket must not clear connected. settle(1) waits a
        // second for it to turn false, and the next assert requires that it never did.
        second.close(1000, null)
        settle(1) { !client.getConnected().get() }
        assertTrue(client.getConnected().get())
        silent.shutdown()
    }
}
