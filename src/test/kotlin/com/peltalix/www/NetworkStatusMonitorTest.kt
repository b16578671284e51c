/*
 * Checks that NetworkStatusMonitor's callback stores a connected status in Hawk under
 * networkStatus and delivers it to the shown BaseActivity through network(status).
 * RecordingActivity is a minimal BaseActivity that reuses the choose-company layout and records
 * each status it is given.
 */
package com.peltalix.www

import android.net.ConnectivityManager
import android.os.Bundle
import com.orhanobut.hawk.Hawk
import com.peltalix.www.base.BaseActivity
import com.peltalix.www.databinding.ActivityChooseCompanyBinding
import com.peltalix.www.utils.NetworkStatusMonitor
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class NetworkStatusMonitorTest {
    /**
     * Does nothing in initView or initData, so only status deliveries are recorded.
     */
    class RecordingActivity : BaseActivity<ActivityChooseCompanyBinding>() {
        override val layoutRes = R.layout.activity_choose_company
        val statuses = mutableListOf<Int>()
        override fun initView(savedInstanceState: Bundle?) {}
        override fun initData() {}
        override fun network(status: Int) {
            statuses += status
        }
    }

    @Test
    fun connectedNetworkIsStoredAndReachesShownActivityUpToFourTimes() {
        val activity = Robolectric.buildActivity(RecordingActivity::class.java).setup().get()
        // Robolectric's ConnectivityManager reports an active network by default, so the non-null
        // assertion holds.
        val network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java).activeNetwork!!
        // A loss followed within a second by a connection: only the newer check runs.
        NetworkStatusMonitor.NetworkStatusCallback().onLost(network)
        NetworkStatusMonitor.NetworkStatusCallback().onAvailable(network)
        // One second of main-looper time runs the pending check, which stores 1 and delivers it
        // once.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(1, Hawk.get<Int>("networkStatus"))
        assertEquals(listOf(1), activity.statuses)
        // Ten more seconds repeat the delivery, and it stops after four calls in total.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        assertEquals(listOf(1, 1, 1, 1), activity.statuses)
    }
}
