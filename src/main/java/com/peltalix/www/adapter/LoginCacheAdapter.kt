/*
 * Fills each login-cache row with the cached account name in tvName. The saved address, password
 * and remember flag are not shown.
 */
package com.peltalix.www.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.peltalix.www.R
import com.peltalix.www.bean.LoginCacheBean

/** One row per cached login: its account. */
class LoginCacheAdapter(data: MutableList<LoginCacheBean>?) :
    BaseQuickAdapter<LoginCacheBean, BaseViewHolder>(R.layout.item_login_cache, data) {

    override fun convert(holder: BaseViewHolder, item: LoginCacheBean) {
        holder.setText(R.id.tvName, item.loginName)
    }
}
