/*
 * Builds Retrofit APIs over one shared OkHttp client that adds the current login token to every
 * request. getApi reads its base URL on each call, so a newly chosen company's server applies from
 * the next call on. The same client, with its own timeouts, also serves the trade socket.
 */
package com.peltalix.www.http

import android.content.Context
import com.alibaba.fastjson.JSONObject
import com.peltalix.www.app.AppInfo
import com.peltalix.www.app.PriceModeStore
import com.peltalix.www.bean.CaptchaImageCodeBean
import com.peltalix.www.bean.CompanyBean
import com.peltalix.www.bean.HttpResult
import com.peltalix.www.bean.UserBean
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/** The trading server's HTTP API. */
interface Api {
    /**
     * Returned as a plain list, not wrapped in HttpResult, and it may be null.
     */
    @GET("serverList")
    suspend fun getServerList(): List<CompanyBean>?

    @GET("captcha")
    suspend fun getCaptchaImage(): HttpResult<CaptchaImageCodeBean>

    @GET("serverTime")
    suspend fun getServerTime(): HttpResult<String>

    @POST("login")
    suspend fun login(@Body obj: JSONObject): HttpResult<UserBean>

    /** Cancels the order {"orderId": …}. */
    @POST("order/cancel")
    suspend fun post(@Body obj: JSONObject): HttpResult<Any>
}

object HttpClients {
    /**
     * Built once on first use. The interceptor reads AppInfo.getToken per request, so a later
     * login changes the header without rebuilding the client.
     */
    private val client by lazy {
        OkHttpClient.Builder()
            .addInterceptor { chain -> chain.proceed(chain.request().newBuilder().header("token", AppInfo.getToken()).build()) }
            .build()
    }

    /** The API at the server-list address ([type] 1) or at the chosen trading server. */
    fun getApi(context: Context, type: Int = 0): Api {
        // Type 1 uses the server-list address; any other value uses the chosen trading server.
        val url = if (type == 1) PriceModeStore.getServerListUrl() else PriceModeStore.getServerUrl()
        return Retrofit.Builder()
            .baseUrl(url.trimEnd('/') + "/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(Api::class.java)
    }

    /**
     * Shares the interceptor and connection pool with the API client. connectTimeout is capped at
     * timeout milliseconds, and readTimeout 0 means no read limit, so an idle socket stays open.
     */
    fun getWebSocketClient(timeout: Long): OkHttpClient = client.newBuilder()
        .connectTimeout(timeout, TimeUnit.MILLISECONDS)
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .build()
}
