/*
 * Keeps each account's price warnings as one list under its own Hawk key. Every change reads the
 * whole list, edits it and writes it back.
 */
package com.peltalix.www.app

import com.orhanobut.hawk.Hawk
import com.peltalix.www.bean.WarningBean

/** Price warnings of each account, kept in Hawk; update and remove act on the logged-in account's. */
class WarningStore {
    companion object {
        private fun key(account: String) = "warnings_$account"

        fun load(account: String): MutableList<WarningBean> = Hawk.get(key(account), ArrayList())

        /** Replaces the warning with [warnId], or adds it. */
        fun update(warnId: String, bean: WarningBean) {
            val account = AppInfo.getLoginAccount()
            val list = load(account)
            val index = list.indexOfFirst { it.warnId == warnId }
            // A replaced warning keeps its position, and a new id is added at the end.
            if (index == -1) list.add(bean) else list[index] = bean
            Hawk.put(key(account), list)
        }

        fun remove(warnId: String) {
            val account = AppInfo.getLoginAccount()
            // Writes the filtered copy back, so an unknown id leaves the stored list as it was.
            Hawk.put(key(account), load(account).filter { it.warnId != warnId })
        }
    }
}
