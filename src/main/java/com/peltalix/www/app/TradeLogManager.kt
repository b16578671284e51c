/*
 * Appends log lines to per-account, per-day text files and lists those files for display. An
 * account with no folder yields an empty list.
 */
package com.peltalix.www.app

import com.peltalix.www.bean.TradeLogBean
import java.io.File

/** Trade logs: one file a day for each account, under the app's files folder. */
object TradeLogManager {
    private fun folder(account: String) = File(MyApplication.getAppContext().filesDir, "logs/$account")

    @Synchronized
    fun addLog(account: String, bean: TradeLogBean) {
        val folder = folder(account).apply { mkdirs() }
        File(folder, "${bean.date}.log").appendText("${bean.log.time} ${bean.log.account} ${bean.log.content}\n")
    }

    /** The account's log files, newest day first. */
    fun getLogFiles(account: String): List<File> =
        folder(account).listFiles()?.sortedByDescending { it.name } ?: emptyList()
}
