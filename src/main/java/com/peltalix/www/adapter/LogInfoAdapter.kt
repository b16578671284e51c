/*
 * Shows one log entry per row as the month and day of its file's last-modified time, marks entries
 * from the current day, and styles the date cell by the entry's isSelect flag.
 */
package com.peltalix.www.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.peltalix.www.R
import com.peltalix.www.bean.LogInfoBean
import com.peltalix.www.databinding.LogInfoItemBinding
import com.peltalix.www.utils.DateUtils
import com.peltalix.www.utils.FormatUtils
import java.util.TimeZone

class LogInfoAdapter(data: MutableList<LogInfoBean>?) : BaseQuickAdapter<LogInfoBean, BaseDataBindingHolder<LogInfoItemBinding>>(
    R.layout.item_log_info, data) {

    override fun convert(holder: BaseDataBindingHolder<LogInfoItemBinding>, item: LogInfoBean) {
        val binding: LogInfoItemBinding? = holder.dataBinding
        if (binding == null) return

        // The file's lastModified time is compared with the current time in the device's default
        // time zone, and a same-day file gets the localized today string in brackets after its
        // MM-dd date.
        if (item.file != null) {
            val currentTimestamp = System.currentTimeMillis()
            val timeZone = TimeZone.getDefault()
            if (DateUtils.isSameDay(item.file.lastModified(), currentTimestamp, timeZone)) {
                binding.tvDate.text = DateUtils.formatMillis(item.file.lastModified(), "MM-dd") + " (" + FormatUtils.getString(context, R.string.today) + ")"
            } else {
                binding.tvDate.text = DateUtils.formatMillis(item.file.lastModified(), "MM-dd")
            }
        } else {
            // An entry with no file shows a fixed text instead of a date.
            binding.tvDate.text = "no exists"
        }

        // Background and colour are both set on every bind, so recycled rows don't keep a selected
        // look.
        if (item.isSelect) {
            binding.tvDate.setBackgroundResource(R.drawable.bg_log_date_selected)
            binding.tvDate.setTextColor(context.getColor(R.color.log_text_selected))
        } else {
            binding.tvDate.setBackgroundResource(R.drawable.bg_log_date_normal)
            binding.tvDate.setTextColor(context.getColor(R.color.text_primary))
        }

    }
}
