/*
 * Binds price-warning rows whose inner scroll containers share one horizontal offset, showing the
 * name, remark and four thresholds, and highlights the selected row. Like the trade list, getViews
 * exposes every container bound so far so the caller can scroll them together. It also keeps a
 * vertical offset that the caller can store and read back, which nothing here uses.
 */
package com.peltalix.www.adapter

import android.view.View
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.peltalix.www.R
import com.peltalix.www.bean.WarningBean
import com.peltalix.www.databinding.WarningItemBinding

class WarningAdapter(data: MutableList<WarningBean>?) :BaseQuickAdapter<WarningBean, BaseDataBindingHolder<WarningItemBinding>>(R.layout.item_warning, data){
    private var scrollX: Int = 0
    private var scrollOffsetY: Int = 0
    private val views = ArrayList<View>()

    override fun convert(holder: BaseDataBindingHolder<WarningItemBinding>, item: WarningBean) {
        holder.getView<LinearLayout>(R.id.scrollContainer).apply {
            scrollTo(scrollX, 0)
            if (!views.contains(this)) views.add(this)
        }
        val binding: WarningItemBinding? = holder.dataBinding
        if (binding == null) return

        binding.tvName.text = item.name

        // A threshold of 0.0 shows as empty text, so zero reads as unset; any other value uses the
        // plain Double text, so 12.5 shows "12.5".
        binding.tvUpPrice.text = if (item.warningUpPrice == 0.0) "" else item.warningUpPrice.toString()
        binding.tvDownPrice.text = if (item.warningDownPrice == 0.0) "" else item.warningDownPrice.toString()
        binding.tvUpGain.text = if (item.warningUpGain == 0.0) "" else item.warningUpGain.toString()
        binding.tvDownGain.text = if (item.warningDownGain == 0.0) "" else item.warningDownGain.toString()

        binding.tvRemark.text = item.remark

        // The selected state uses a drawable background and shows layoutSelected, while the normal
        // state sets a plain colour and hides it, so every bind overwrites the recycled look.
        if (item.isSelect) {
            binding.itemContainer.setBackgroundResource(R.drawable.bg_warning_item_selected)
            binding.layoutSelected.visibility = View.VISIBLE
        } else {
            binding.itemContainer.setBackgroundColor(context.getColor(R.color.warning_item_background))
            binding.layoutSelected.visibility = View.GONE
        }
    }

    fun getViews(): ArrayList<View> {
        return views
    }

    fun getScrollOffsetY(): Int {
        return scrollOffsetY
    }

    fun setScrollX(position: Int) {
        this.scrollX = position
    }

    fun setScrollOffsetY(scrollY: Int) {
        this.scrollOffsetY = scrollY
    }
}
