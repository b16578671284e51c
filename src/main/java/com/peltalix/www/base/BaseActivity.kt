/*
 * Gives each screen its binding setup, a network-status callback and shared helpers. onCreate
 * binds the layout, then calls initView before initData, so views and listeners exist before data
 * loads. Between onStart and onStop the screen is registered on the default EventBus, and
 * NetWorkStatusEvent posts reach network() on the main thread.
 */
package com.peltalix.www.base

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.FragmentActivity
import com.peltalix.www.event.NetWorkStatusEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** A screen bound to its layout [layoutRes]; while shown it hears the network status. */
abstract class BaseActivity<B : ViewDataBinding> : FragmentActivity() {
    abstract val layoutRes: Int
    /**
     * Set in onCreate before initView; reading it earlier throws.
     */
    lateinit var bindingView: B
    private var progressDialog: ProgressDialog? = null

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun initData()

    /** [status]: 1 connected, -1 lost. */
    abstract fun network(status: Int)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindingView = DataBindingUtil.setContentView(this, layoutRes)
        initView(savedInstanceState)
        initData()
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetWorkStatusEvent(event: NetWorkStatusEvent) = network(event.status)

    fun showProgressDialog() {
        // One dialog per screen, created on the first show and reused afterwards.
        progressDialog = progressDialog ?: ProgressDialog(this)
        progressDialog?.show()
    }

    fun dismissProgressDialog() {
        progressDialog?.dismiss()
    }

    /**
     * Posts to the UI thread, so it may be called from background callbacks. With finish true,
     * this screen closes after starting the next one.
     */
    fun baseStartActivity(cls: Class<*>, finish: Boolean) = runOnUiThread {
        startActivity(Intent(this, cls))
        if (finish) finish()
    }

    @Suppress("DEPRECATION")
    fun baseStartActivityForResult(cls: Class<*>, requestCode: Int) = startActivityForResult(Intent(this, cls), requestCode)
}
