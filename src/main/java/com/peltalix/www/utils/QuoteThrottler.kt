package com.peltalix.www.utils

import com.peltalix.www.bean.QuoteBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Cancelling the previous job before launching keeps at most one pending delivery.
 */
class QuoteThrottler(private var listener: QuoteListener? = null) {
    private var job: Job? = null
    private var lastUpdate = 0L
    private val intervalMillis = 200L // 200ms 刷新一次

    fun submitQuote(quote: QuoteBean) {
        val currentTime = System.currentTimeMillis()
        job?.cancel() // 取消上一个任务
        job = CoroutineScope(Dispatchers.Main).launch {
            // Quotes within 200ms of the last delivered one are dropped, not deferred, so the last
            // quote of a burst may never arrive.
            if (currentTime - lastUpdate >= intervalMillis) {
                lastUpdate = currentTime
                listener?.onQuote(quote)
            }
        }
    }

    interface QuoteListener {
        fun onQuote(quote: QuoteBean)
    }
}
