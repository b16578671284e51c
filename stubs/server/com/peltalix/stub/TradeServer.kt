// Stand-in for the app's servers, which can't be had here: the company/server list, the trading
// server's HTTP API (captcha, server time, login, order cancel) and its trade WebSocket, served by
// okhttp's MockWebServer on a free local port. Its state comes from stubs/server/trade-data.json;
// every answer is worked out from that state.
package com.peltalix.stub

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class TradeServer(private val clockOffsetMillis: Long = 0, dataFile: String = "stubs/server/trade-data.json") {
    private val server = MockWebServer()
    private val state = JsonParser.parseString(File(dataFile).readText()).asJsonObject
    private val captchas = ConcurrentHashMap<String, String>()
    private val tokens = ConcurrentHashMap<String, String>()
    /** Each open socket with the contract codes whose quotes it asked for. */
    private val sockets = ConcurrentHashMap<WebSocket, Set<String>>()

    /** The code on the captcha image last handed out: what a person reads off the screen. */
    @Volatile var lastCaptchaCode: String? = null
        private set

    val url: String get() = server.url("/").toString().trimEnd('/')

    fun start(): TradeServer {
        System.setProperty("java.awt.headless", "true")
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(state) { answer(request) }
        }
        server.start()
        return this
    }

    fun shutdown() = server.shutdown()

    private fun answer(request: RecordedRequest): MockResponse {
        val path = request.requestUrl!!.encodedPath
        return when {
            path == "/serverList" -> json(JsonArray().apply {
                state["companies"].asJsonArray.forEachIndexed { i, name ->
                    add(obj("name" to name.asString, "serverUrl" to url, "linkUrl" to "$url/link/$i"))
                }
            })
            path == "/captcha" -> {
                val code = (1..4).map { "0123456789".random() }.joinToString("")
                val id = UUID.randomUUID().toString()
                captchas[id] = code
                lastCaptchaCode = code
                result(0, "", obj("imageId" to id, "image" to "data:image/png;base64," + captchaPng(code)))
            }
            path == "/serverTime" ->
                result(0, "", SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(Date(System.currentTimeMillis() + clockOffsetMillis)))
            path == "/login" -> login(JsonParser.parseString(request.body.readUtf8()).asJsonObject)
            path == "/order/cancel" -> {
                if (tokens[request.getHeader("token")] == null) return result(-1, "Login expired", null)
                val orderId = JsonParser.parseString(request.body.readUtf8()).asJsonObject["orderId"]?.asString
                val orders = state["orders"].asJsonArray
                val order = orders.firstOrNull { it.asJsonObject["orderId"].asString == orderId }
                    ?: return result(1, "Order $orderId not found", null)
                orders.remove(order)
                result(0, "", null)
            }
            path == "/webSocket" ->
                if (tokens.containsKey(request.requestUrl!!.queryParameter("token") ?: "")) MockResponse().withWebSocketUpgrade(SocketListener())
                else MockResponse().setResponseCode(401)
            path.startsWith("/link/") -> MockResponse().setHeader("Content-Type", "text/html")
                .setBody("<html><body>${state["companies"].asJsonArray[path.substringAfterLast('/').toInt()].asString}</body></html>")
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun login(body: JsonObject): MockResponse {
        val code = captchas.remove(body["imageId"]?.asString ?: "")
        if (code == null || code != body["imageCode"]?.asString) return result(1, "Wrong captcha", null)
        val account = state["accounts"].asJsonArray.map { it.asJsonObject }
            .firstOrNull { it["loginName"].asString == body["loginName"]?.asString }
        if (account == null || account["password"].asString != body["password"]?.asString) {
            return result(2, "Wrong account or password", null)
        }
        val token = UUID.randomUUID().toString()
        tokens[token] = account["loginName"].asString
        return result(0, "", obj("loginName" to account["loginName"].asString, "token" to token, "name" to account["name"].asString))
    }

    /** Sets a contract's last price and sends the new quote to the sockets that asked for it. */
    fun setLastPrice(contractCode: String, lastPrice: Double) = synchronized(state) {
        contract(contractCode)["quote"].asJsonObject.addProperty("lp", lastPrice)
        sockets.filterValues { contractCode in it }.keys.forEach { it.send(quoteMessage(contractCode)) }
    }

    private fun contract(code: String) = state["contracts"].asJsonArray.map { it.asJsonObject }.first { it["contractCode"].asString == code }

    /** The quote with its change worked out from the previous close: cvl = lp - pre, crt in percent. */
    private fun quoteMessage(code: String): String {
        val quote = contract(code)["quote"].asJsonObject
        val lp = quote["lp"].asDouble
        val pre = quote["pre"].asDouble
        val cvl = if (lp == 0.0) 0.0 else lp - pre
        val data = obj("contractCode" to code, "lp" to lp, "py" to quote["py"].asInt, "cvl" to cvl,
            "crt" to Math.round(cvl / pre * 10000) / 100.0, "ts" to quote["ts"].asDouble, "tr" to quote["tr"].asDouble)
        return obj("code" to "3004", "data" to data, "serialNum" to "").toString()
    }

    private inner class SocketListener : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            sockets[webSocket] = emptySet()
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            synchronized(state) { reply(webSocket, text) }
        }

        private fun reply(webSocket: WebSocket, text: String) {
            if (text == "ping") {
                webSocket.send("pong")
                return
            }
            val message = JsonParser.parseString(text).asJsonObject
            val code = message["code"].asString
            val data: JsonElement = when (code) {
                "3001" -> JsonArray().apply {
                    state["contracts"].asJsonArray.forEach { add(it.deepCopy().asJsonObject.apply { remove("quote") }) }
                }
                "3002" -> state["trades"]
                "3003" -> state["orders"]
                "3004" -> {
                    val codes = message["data"].asJsonObject["contractCodes"].asString.split(",").filter { it.isNotEmpty() }.toSet()
                    sockets[webSocket] = codes
                    codes.forEach { webSocket.send(quoteMessage(it)) }
                    return
                }
                else -> return
            }
            webSocket.send(obj("code" to code, "data" to data, "serialNum" to message["serialNum"].asString).toString())
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            sockets.remove(webSocket)
            webSocket.close(1000, null)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            sockets.remove(webSocket)
        }
    }

    private fun result(errorCode: Int, message: String, data: Any?) =
        json(obj("errorCode" to errorCode, "retCode" to errorCode, "message" to message, "data" to data))

    private fun json(body: JsonElement) = MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString())

    private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
        pairs.forEach { (k, v) ->
            when (v) {
                is JsonElement -> add(k, v)
                is Number -> addProperty(k, v)
                is String -> addProperty(k, v)
            }
        }
    }

    /** The code drawn as seven-segment digits, black on white, as a Base64 PNG. */
    private fun captchaPng(code: String): String {
        // Segments a-g of each digit 0-9, as bits 0-6.
        val masks = intArrayOf(0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F)
        // Each segment as x, y, width, height within a 16 x 28 cell.
        val segments = arrayOf(
            intArrayOf(3, 1, 10, 3), intArrayOf(12, 3, 3, 10), intArrayOf(12, 15, 3, 10), intArrayOf(3, 24, 10, 3),
            intArrayOf(1, 15, 3, 10), intArrayOf(1, 3, 3, 10), intArrayOf(3, 12, 10, 3),
        )
        val image = BufferedImage(code.length * 20 + 4, 30, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = java.awt.Color.WHITE
        g.fillRect(0, 0, image.width, image.height)
        g.color = java.awt.Color.BLACK
        code.forEachIndexed { i, c ->
            segments.forEachIndexed { s, r ->
                if (masks[c - '0'] shr s and 1 == 1) g.fillRect(4 + i * 20 + r[0], 1 + r[1], r[2], r[3])
            }
        }
        g.dispose()
        return Base64.getEncoder().encodeToString(ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray())
    }
}
