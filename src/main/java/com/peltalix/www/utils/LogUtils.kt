/*
 * Wraps android.util.Log, using the fixed tag for debug, warning and exception messages and a
 * caller's tag for info and error. Toasts go through FormatUtils so they reach the main thread.
 */
package com.peltalix.www.utils

import android.util.Log
import com.peltalix.www.app.MyApplication

object LogUtils {
    private const val TAG = "peltalix"

    fun log(message: String) = Log.d(TAG, message)

    fun info(tag: String, message: String) = Log.i(tag, message)

    /**
     * A null message is logged as the text null.
     */
    fun error(tag: String, message: String?) = Log.e(tag, message.toString())

    fun logWarning(message: String) = Log.w(TAG, message)

    fun exception(message: String?) = Log.e(TAG, "exception: $message")

    fun showToast(message: String) = FormatUtils.showToast(message)

    fun showToast(id: Int) = FormatUtils.showToast(MyApplication.getAppContext().getString(id))
}
