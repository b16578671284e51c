/*
 * Reads and writes the stored user and the login form's remembered fields under Hawk keys, with a
 * default for every absent key. getToken and getLoginAccount derive from the stored user, so they
 * follow setUser and clearUser at once. The alarm functions turn request outcomes into toasts.
 */
package com.peltalix.www.app

import android.content.Context
import com.orhanobut.hawk.Hawk
import com.peltalix.www.R
import com.peltalix.www.bean.HttpResult
import com.peltalix.www.bean.LoginCacheBean
import com.peltalix.www.bean.UserBean
import com.peltalix.www.fragment.loginRedirect
import com.peltalix.www.utils.FormatUtils
import com.peltalix.www.utils.LogUtils

/** The logged-in user and the login form's saved values, kept in Hawk. */
object AppInfo {
    fun setUser(user: UserBean?) = Hawk.put("user", user)

    fun getUser(): UserBean? = Hawk.get("user")

    fun clearUser() = Hawk.delete("user")

    /**
     * Empty when no user is stored. HttpClients sends this value as the token header on every
     * request.
     */
    fun getToken(): String = getUser()?.token ?: ""

    /** The logged-in account, else the last one saved. */
    fun getLoginAccount(): String = getUser()?.loginName ?: getAccount()

    fun getAccount(): String = Hawk.get("account", "")

    fun setAccount(account: String) = Hawk.put("account", account)

    fun getPassword(): String = Hawk.get("password", "")

    fun setPassword(password: String) = Hawk.put("password", password)

    fun isRememberPwd(): Boolean = Hawk.get("rememberPwd", false)

    fun setRememberPwd(remember: Boolean) = Hawk.put("rememberPwd", remember)

    fun getAddress(): String = Hawk.get("address", "")

    fun setAddress(address: String) = Hawk.put("address", address)

    /**
     * A new empty list when nothing is saved.
     */
    fun getLoginCaches(): MutableList<LoginCacheBean>? = Hawk.get("loginCaches", ArrayList())

    fun setLoginCaches(list: MutableList<LoginCacheBean>?) = Hawk.put("loginCaches", list)

    /**
     * Shows the expired-login toast first, then redirects with the given context, which may be
     * null.
     */
    fun alarmForLogin(context: Context?) {
        LogUtils.showToast(R.string.login_expired)
        loginRedirect(context)
    }

    fun alarmForBadRequest() = LogUtils.showToast(R.string.request_error)

    fun alarmForServerRequest() = LogUtils.showToast(R.string.server_error)

    /**
     * Shows nothing when the result has no message.
     */
    fun alarmForNetError(result: HttpResult<*>) = result.message?.let { FormatUtils.showToast(it) }
}
