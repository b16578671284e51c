/*
 * Binds trade records into rows whose inner scroll containers all share one horizontal offset, and
 * formats each trade's time, direction, contract, price, volume, fee and close profit. The caller
 * stores the offset with setScrollX and moves the existing containers through getViews, while rows
 * bound later are placed at the stored offset in convert.
 */
package com.peltalix.www.adapter

import android.view.View
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.peltalix.www.R
import com.peltalix.www.app.MarketDataCache
import com.peltalix.www.bean.Trade3002Bean
import com.peltalix.www.databinding.TradeItemBinding
import com.peltalix.www.utils.DateUtils
import com.peltalix.www.utils.FormatUtils

class TradeAdapter(data: MutableList<Trade3002Bean>?) : BaseQuickAdapter<Trade3002Bean, BaseDataBindingHolder<TradeItemBinding>>(
        R.layout.item_trade, data) {
    /**
     * Horizontal offset applied to each row's container as it is bound; only setScrollX changes
     * it.
     */
    private var scrollX: Int = 0
    /**
     * Containers seen so far, each added once and kept for the adapter's lifetime.
     */
    private val views = ArrayList<View>()

    override fun convert(holder: BaseDataBindingHolder<TradeItemBinding>, item: Trade3002Bean) {
        // Every bound row's scroll container is moved to the shared horizontal offset and
        // recorded once, so the caller can scroll all rows together through getViews.
        holder.getView<LinearLayout>(R.id.scrollContainer).apply {
            scrollTo(scrollX, 0)
            if (!views.contains(this)) views.add(this)
        }
        val binding: TradeItemBinding? = holder.dataBinding
        if (binding == null) return

        if (item.createTime.isNotEmpty()) {
            binding.tvTime.text = DateUtils.extractTime(item.createTime)
        } else {
            binding.tvTime.text = ""
        }

        // Only direction "B" gets price_up; every other value, empty included, is coloured
        // price_down.
        if (item.direction == "B") {
            binding.tvDirection.setTextColor(context.getColor(R.color.price_up))
        } else {
            binding.tvDirection.setTextColor(context.getColor(R.color.price_down))
        }

        binding.tvOpenOffset.text = item.openOffsetName
        binding.tvDirection.text = item.directionName
        binding.tvContractName.text = item.contractName

        // 价格
        val quoteBean = MarketDataCache.getQuote(item.contractCode)
        val price = quoteBean?.data
        if (price != null) {
            // The number of decimals shown depends on how many the trade price carries compared
            // with py: more than py gives py + 2, otherwise at least 2. For example, with py 1,
            // 3520.25 (2 decimals) gives 3, and 3520.5 gives 2.
            val currentPrecision = item.tradePrice.countDecimals()
            val isHighPrecision = currentPrecision > price.py
            val requiredPrecision = if (isHighPrecision) {
                price.py + 2
            } else {
                if (price.py >= 2) price.py else 2
            }
            val formattedPrice = FormatUtils.formatPrice(item.tradePrice, requiredPrecision)
            binding.tvPrice.text = formattedPrice
        } else {
            binding.tvPrice.text = ""
        }

        binding.tvVolume.text = item.volume
        binding.tvFee.text = FormatUtils.formatMoney(item.systemFee)

        binding.tvCloseProfit.text = FormatUtils.formatMoney(item.closeProfit)
    }

    /**
     * Counts the digits after the dot in the Double's string form, so 12.0 counts 1 and 3520.25
     * counts 2; a string without a dot counts 0.
     */
    fun Double.countDecimals(): Int {
        val string = toString()
        val index = string.indexOf('.')

        if (index == -1) {
            return 0
        }

        return string.length - index - 1
    }

    fun getViews(): ArrayList<View> {
        return views
    }

    fun setScrollX(position: Int) {
        this.scrollX = position
    }

}
