/*
 * Builds a popup as wide as its parent and as tall as its content, inflating pop_login once when
 * the popup is constructed.
 */
package com.peltalix.www.popwindow

import android.content.Context
import android.view.ViewGroup
import com.peltalix.www.R
import razerdp.basepopup.BasePopupWindow

/** The cached-login picker: a list (R.id.F6) below the account field. */
class LoginPopWindow(context: Context) : BasePopupWindow(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
    init {
        setContentView(R.layout.pop_login)
    }
}
