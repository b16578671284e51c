/*
 * Fills a drawer list row with the entry's name and picks the text colour from its select flag.
 */
package com.peltalix.www.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.peltalix.www.R
import com.peltalix.www.bean.DrawerBean
import com.peltalix.www.databinding.DrawerItemBinding

class DrawerAdapter(data: MutableList<DrawerBean>?) : BaseQuickAdapter<DrawerBean, BaseDataBindingHolder<DrawerItemBinding>>(
        R.layout.item_drawer, data) {

    override fun convert(holder: BaseDataBindingHolder<DrawerItemBinding>, item: DrawerBean) {
        // A holder with no data binding is left as inflated.
        val binding: DrawerItemBinding? = holder.dataBinding
        if (binding == null) return

        binding.tvName.text = item.name

        // Each branch sets a colour, so a recycled row never keeps the selected colour of an
        // earlier item.
        if (item.select) {
            binding.tvName.setTextColor(context.getColor(R.color.drawer_text_selected))
        } else {
            binding.tvName.setTextColor(context.getColor(R.color.text_primary))
        }
    }

}
