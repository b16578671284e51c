package com.peltalix.www.fragment

import android.content.Context
import android.content.Intent
import com.peltalix.www.activity.FingerprintLoginActivity
import com.peltalix.www.activity.LoginActivity
import com.peltalix.www.app.AppInfo
import com.peltalix.www.app.PriceModeStore

/** Opens the fingerprint login when it is enabled and cached logins are not known to be empty. */
internal fun TradeFragment.openLoginActivityLambda(context: Context?) {
    // A null cache list still opens fingerprint login, since null?.size != 0 is true. With a null
    // context, nothing is opened.
    if (PriceModeStore.isFingerprintEnabled() && AppInfo.getLoginCaches()?.size != 0) {
        context?.startActivity(Intent(context, FingerprintLoginActivity::class.java))
    } else {
        context?.startActivity(Intent(context, LoginActivity::class.java))
    }
}
