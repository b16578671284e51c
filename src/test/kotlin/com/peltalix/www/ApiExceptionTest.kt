/*
 * Checks how ApiException.toHttpResult maps each kind of failure to an error code, return code and
 * message. Each result is reduced to a Triple, so all three compare in one assertion.
 */
package com.peltalix.www

import com.google.gson.JsonSyntaxException
import http.ApiException
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class ApiExceptionTest {
    @Test
    fun failuresMapToResultsInBranchOrder() {
        val result = { e: Throwable ->
            ApiException.toHttpResult<Any>(RuntimeEnvironment.getApplication(), e).let { Triple(it.errorCode, it.retCode, it.message) }
        }
        // Builds a Retrofit HttpException carrying the given status and an empty body.
        val http = { status: Int -> HttpException(Response.error<Any>(status, "".toResponseBody())) }
        assertEquals(Triple(400, 400, "parameter error"), result(http(400)))
        assertEquals(Triple(500, 500, "server error"), result(http(500)))
        // For 404 only the code is checked; the message is left open.
        assertEquals(404, result(http(404)).first)
        assertEquals(Triple(4000, 4000, "K7"), result(UnknownHostException()))
        assertEquals(Triple(4001, 4001, "M4"), result(ConnectException()))
        // A timeout gets the same result as a refused connection.
        assertEquals(Triple(4001, 4001, "M4"), result(SocketTimeoutException()))
        // UnknownHostException, ConnectException and SocketTimeoutException are all IOException
        // subclasses. These cases pass only if the specific types are matched before the plain
        // IOException case gives 4002.
        assertEquals(Triple(4002, 4002, "K7"), result(IOException()))
        // Both Gson's and org.json's parse failures map to 4003.
        assertEquals(4003, result(JsonSyntaxException("bad")).first)
        assertEquals(4003, result(JSONException("bad")).first)
        // Any other exception gets 8000, with its own message appended after A0 and a space.
        assertEquals(Triple(8000, 8000, "A0 boom"), result(IllegalStateException("boom")))
    }
}
