package com.peltalix.www

import com.alibaba.fastjson.JSONObject
import com.peltalix.stub.settle
import com.peltalix.www.app.AppInfo
import com.peltalix.www.bean.UserBean
import com.peltalix.www.webSocket.TradeWebSocketClient
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class TradeWebSocketClientTest : AppTest() {
    @Test
    fun refusedTokenRetriesAfterBackOffThenOpensPingsAndSends() {
        val events = CopyOnWriteArrayList<String>()
        val client = TradeWebSocketClient.getInstance()
        client.setListener(object : TradeWebSocketClient.Listener {
            override fun onOpen2() { events += "open" }
            override fun onClosed2() { events += "closed" }
            override fun onMessage2(text: String?) { events += text.toString() }
            override fun onFailure2() { events += "failure" }
        })
        AppInfo.setUser(UserBean("demo", "bad-token"))
        client.connect()
        settle { "failure" in events }
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS)
        assertTrue(events == listOf("failure"))
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS)
        settle { events.count { it == "failure" } == 2 }
        logIn()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        settle { "pong" in events }
        assertTrue(client.getConnected().get())
        client.sendMessage("3003", JSONObject(), "7")
        settle { events.any { it.contains("\"serialNum\":\"7\"") } }
        client.disconnect()
        assertFalse(client.getConnected().get())
        assertTrue(events.containsAll(listOf("open", "pong")))
    }
}
