package com.peltalix.www.utils

import android.os.SystemClock
import com.peltalix.www.bean.QuoteBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Cancelling the previous job before launching keeps at most one pending delivery.
 */
class QuoteThrottler(private var listener: QuoteListener? = null) {
    private var job: Job? = null
    private val intervalMillis = 200L // 200ms 刷新一次
    private var lastUpdate = -intervalMillis

    fun submitQuote(quote: QuoteBean) {
        // The main thread's clock, which the wait below runs on too
        val currentTime = SystemClock.uptimeMillis()
        job?.cancel() // 取消上一个任务
        job = CoroutineScope(Dispatchers.Main).launch {
            // A quote within 200ms of the last delivered one waits out the rest of the interval,
            // and a newer one replaces it meanwhile, so the newest quote of a burst always arrives.
            delay(lastUpdate + intervalMillis - currentTime)
            lastUpdate = SystemClock.uptimeMillis()
            listener?.onQuote(quote)
        }
    }

    interface QuoteListener {
        fun onQuote(quote: QuoteBean)
    }
}
