/*
 * Opens a login screen for the given context: FingerprintLoginActivity when fingerprint login is
 * enabled and cached logins exist, otherwise LoginActivity.
 */
package com.peltalix.www.fragment

import android.content.Context
import android.content.Intent
import com.peltalix.www.activity.FingerprintLoginActivity
import com.peltalix.www.activity.LoginActivity
import com.peltalix.www.app.AppInfo
import com.peltalix.www.app.PriceModeStore

fun loginRedirect(context: Context?) {
    if (PriceModeStore.isFingerprintEnabled()) {
        val caches = AppInfo.getLoginCaches()

        // A null cache list also takes this branch, since null != 0; with a null context no screen
        // starts.
        if (caches?.size != 0) {
            context?.let { it.startActivity(Intent(it, FingerprintLoginActivity::class.java)) }
        } else {
            context?.let { it.startActivity(Intent(it, LoginActivity::class.java)) }
        }
    } else {
        context?.let { it.startActivity(Intent(it, LoginActivity::class.java)) }
    }

}
