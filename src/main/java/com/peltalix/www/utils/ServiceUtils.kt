/*
 * Opens the customer-service URL from string resources in a browser, starting from the application
 * context.
 */
package com.peltalix.www.utils

import android.content.Intent
import android.net.Uri
import com.peltalix.www.R
import com.peltalix.www.app.MyApplication

object ServiceUtils {
    /** Opens the customer-service page (setting service_url) in the browser. */
    fun openService() {
        val context = MyApplication.getAppContext()
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.service_url)))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
