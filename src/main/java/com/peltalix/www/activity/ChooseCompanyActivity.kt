/*
 * Shows the saved company list. A tap stores that company's server and link addresses and returns
 * its name to the caller, with result code 111 and the extra "name". initView wires the adapter
 * and its click handling first. initData then fills the adapter from PriceModeStore.
 */
package com.peltalix.www.activity

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.peltalix.www.R
import com.peltalix.www.app.PriceModeStore
import com.peltalix.www.base.BaseActivity
import com.peltalix.www.bean.CompanyBean
import com.peltalix.www.databinding.ActivityChooseCompanyBinding

/** Lists the companies of the server list; a tap keeps its server and link and returns its name (result 111). */
class ChooseCompanyActivity(override val layoutRes: Int = R.layout.activity_choose_company) :
    BaseActivity<ActivityChooseCompanyBinding>() {

    /**
     * Reuses the login-cache row layout and fills only its tvName text.
     */
    private val adapter = object : BaseQuickAdapter<CompanyBean, BaseViewHolder>(R.layout.item_login_cache) {
        override fun convert(holder: BaseViewHolder, item: CompanyBean) {
            holder.setText(R.id.tvName, item.name)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        adapter.setOnItemClickListener { _, _, position ->
            val company = adapter.getItem(position)
            // Stored before finishing, so later HttpClients.getApi calls with the default type
            // reach this company's server.
            PriceModeStore.setServerUrl(company.serverUrl)
            PriceModeStore.setLinkUrl(company.linkUrl)
            setResult(111, Intent().putExtra("name", company.name))
            finish()
        }
        bindingView.rvCompany.layoutManager = LinearLayoutManager(this)
        bindingView.rvCompany.adapter = adapter
    }

    override fun initData() {
        adapter.setList(PriceModeStore.getServerList())
    }

    override fun network(status: Int) {}
}
