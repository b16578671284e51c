/*
 * Turns any Throwable from an HTTP call into an HttpResult that carries a numeric code, passed as
 * both of the first two constructor arguments, and a message. Retrofit status errors keep their
 * status code, network failures map to 4000–4002, and JSON parse errors map to 4003. Anything else
 * is logged and maps to 8000.
 */
package http

import android.content.Context
import com.google.gson.JsonParseException
import com.peltalix.www.R
import com.peltalix.www.bean.HttpResult
import com.peltalix.www.utils.FormatUtils
import com.peltalix.www.utils.LogUtils
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import org.json.JSONException
import retrofit2.HttpException

class ApiException(
    val code: Int,
    override val message: String?,
    override val cause: Throwable? = null
) : RuntimeException(message, cause) {

    companion object {
        fun <T> toHttpResult(context: Context, e: Throwable): HttpResult<T> {
            // UnknownHostException, ConnectException and SocketTimeoutException are IOException
            // subclasses, so their branches must stay above the IOException check or they would
            // all yield 4002.
            return if (e is HttpException) {
                when (e.code()) {
                    400 -> HttpResult(400, 400, "parameter error")
                    500 -> HttpResult(500, 500, "server error")
                    else -> HttpResult(e.code(), e.code(), e.message)
                }
            } else if (e is UnknownHostException) {
                HttpResult<T>(4000, 4000, FormatUtils.getString(context, R.string.K7))
            } else if (e is ConnectException || e is SocketTimeoutException) {
                HttpResult<T>(4001, 4001, FormatUtils.getString(context, R.string.M4))
            } else if (e is IOException) {
                HttpResult<T>(4002, 4002, FormatUtils.getString(context, R.string.K7))
            } else if (e is JsonParseException || e is JSONException) {
                HttpResult(4003, 4003, "data parsing error")
            } else {
                // Only this fallback logs the error. For example, an IllegalStateException yields
                // 8000 with its message formatted into R.string.A0.
                LogUtils.exception(e.message)
                HttpResult(
                    8000,
                    8000,
                    FormatUtils.formatString(context, R.string.A0, e.message)
                )
            }
        }
    }
}
