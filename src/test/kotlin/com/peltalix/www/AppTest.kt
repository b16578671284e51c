/*
 * Gives the Robolectric tests a fresh TradeServer before each test. Its URL is stored under
 * serverListUrl in Hawk, and ExchangeCache and TradeDataManager are emptied so no test sees quotes
 * from another. After each test the socket client is disconnected before the server stops.
 * Subclasses call logIn for a session and openMain for a main screen with quotes loaded.
 */
package com.peltalix.www

import android.app.Application
import com.orhanobut.hawk.Hawk
import com.peltalix.stub.TradeServer
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.peltalix.stub.settle
import com.peltalix.www.activity.MainActivity
import com.peltalix.www.app.AppInfo
import com.peltalix.www.app.ExchangeCache
import com.peltalix.www.app.TradeDataManager
import com.peltalix.www.http.HttpClients
import com.peltalix.www.webSocket.TradeWebSocketClient
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** Starts the server stand-in for each test, points the app's settings at it and empties the socket caches. */
abstract class AppTest {
    lateinit var server: TradeServer
    /**
     * Read on every access rather than stored, because Robolectric provides a new application for
     * each test.
     */
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = TradeServer().start()
        // Set before any activity starts, so the app fetches its server list from this test's
        // server.
        Hawk.put("serverListUrl", server.url)
        ExchangeCache.put(emptyList())
        TradeDataManager.clear()
    }

    @After
    fun stopServer() {
        // The socket client is a shared singleton, so it is disconnected here rather than left
        // pointing at a stopped server.
        TradeWebSocketClient.getInstance().disconnect()
        server.shutdown()
    }

    /** Logs in and opens the main screen once the stand-in's quotes show (Copper at its data file price). */
    fun openMain(): MainActivity {
        logIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val rows = main.findViewById<RecyclerView>(R.id.rvContent)
        // Row 2 shows 78210 only after quotes have arrived, so settle is used rather than reading
        // the row at once.
        settle { rows.findViewHolderForAdapterPosition(2)?.itemView?.findViewById<TextView>(R.id.tvLastPrice)?.text?.takeIf { it == "78210" } }
        return main
    }

    /** Logs in through the API as LoginActivity does, and keeps the user. */
    fun logIn(account: String = "demo", password: String = "demo123") = runBlocking {
        // The captcha comes first because the login request must carry its image id together with
        // the code the server last issued.
        val captcha = HttpClients.getApi(app).getCaptchaImage().data!!
        val obj = com.alibaba.fastjson.JSONObject()
        obj["loginName"] = account
        obj["password"] = password
        obj["imageCode"] = server.lastCaptchaCode
        obj["imageId"] = captcha.imageId
        // On a rejected login data is null; HttpClientsTest expects no user to be stored then.
        AppInfo.setUser(HttpClients.getApi(app).login(obj).data)
    }
}
