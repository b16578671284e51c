/*
 * Sets the static context first, then initialises Hawk before any setting is read, and starts
 * network monitoring once for the process.
 */
package com.peltalix.www.app

import android.app.Application
import android.content.Context
import com.orhanobut.hawk.Hawk
import com.peltalix.www.utils.NetworkStatusMonitor

class MyApplication : Application() {

    companion object {
        private lateinit var appContext: Context

        @JvmStatic
        fun getAppContext(): Context = appContext
    }

    override fun onCreate() {
        super.onCreate()
        appContext = this
        Hawk.init(this).build()
        NetworkStatusMonitor.startMonitoring()
    }
}
