/*
 * Shows a centred, wrap-sized popup listing price and gain alerts for one instrument.
 * updateWarning looks up the cached quote and adds one line for each threshold the quote has
 * crossed to a shared StringBuilder, then shows the whole buffer. Lines from repeated calls build
 * up until the popup is dismissed, when onDismiss empties the buffer. Show and dismiss both scale
 * from the centre over 300 ms.
 */
package com.peltalix.www.popwindow

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation

import androidx.databinding.DataBindingUtil

import com.peltalix.www.R
import com.peltalix.www.app.MarketDataCache
import com.peltalix.www.bean.WarningBean
import com.peltalix.www.databinding.WarningPopBinding
import com.peltalix.www.utils.FormatUtils

import razerdp.basepopup.BasePopupWindow

class WarningPopWindow(mContext: Context) : BasePopupWindow(mContext, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT), View.OnClickListener {

    /**
     * Declared before binding and init, so it is already assigned when init forces the lazy
     * inflation. Moved below them, it would still be unset at that point.
     */
    val hostContext: Context = mContext

    private val binding: WarningPopBinding by lazy {
        DataBindingUtil.inflate(LayoutInflater.from(hostContext), R.layout.warning_pop, null, false)
    }

    private val messageBuilder: StringBuilder by lazy {
        StringBuilder()
    }

    /**
     * Runs at construction, so the layout is inflated and the close button wired before the caller
     * can show the popup. Tapping outside also dismisses it.
     */
    init {
        setContentView(binding.root)
        setOutSideDismiss(true)
        setPopupGravity(Gravity.CENTER)
        binding.btnClose.setOnClickListener(this)
    }

    override fun onCreateDismissAnimation(): Animation {
        val animation = ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animation.duration = 300
        return animation
    }

    override fun onCreateShowAnimation(): Animation {
        val animation = ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animation.duration = 300
        return animation
    }

    /**
     * A threshold of 0.0 counts as unset and is skipped. Each met threshold adds one line, with a
     * newline only before a line that is not first, so the buffer never starts with a blank line.
     * Example: warningUpPrice 10.0 with lp 10.5 adds the up-price line, while a downPrice of 0.0
     * adds nothing.
     */
    fun updateWarning(bean: WarningBean) {
        // A null contractCode is looked up as an empty string.
        val marketData = MarketDataCache.getQuote(bean.contractCode ?: "")
        // With no cached quote or no data, nothing is appended and the shown text stays as it was.
        marketData?.data?.let {
            val upPrice = bean.warningUpPrice
            if (upPrice != 0.0 && it.lp >= upPrice) {
                if (messageBuilder.isNotBlank()) messageBuilder.append("\n")
                messageBuilder.append(
                        FormatUtils.formatString(context, R.string.warning_up_price, bean.name) +
                                FormatUtils.formatPrice(upPrice, it.py))
            }
            val downPrice = bean.warningDownPrice
            if (downPrice != 0.0 && it.lp <= downPrice) {
                if (messageBuilder.isNotBlank()) messageBuilder.append("\n")
                messageBuilder.append(
                        FormatUtils.formatString(context, R.string.warning_down_price, bean.name) +
                                FormatUtils.formatPrice(downPrice, it.py))
            }
            val upGain = bean.warningUpGain
            // The gain checks compare crt to the thresholds and append the raw threshold number,
            // unlike the price lines, which go through formatPrice with py.
            if (upGain != 0.0 && it.crt >= upGain) {
                if (messageBuilder.isNotBlank()) messageBuilder.append("\n")
                messageBuilder.append(bean.name)
                messageBuilder.append("${context.getString(R.string.warning_up_gain)}:")
                messageBuilder.append(upGain)
            }
            val downGain = bean.warningDownGain
            if (downGain != 0.0 && it.crt <= downGain) {
                if (messageBuilder.isNotBlank()) messageBuilder.append("\n")
                messageBuilder.append(bean.name)
                messageBuilder.append("${context.getString(R.string.warning_down_gain)}:")
                messageBuilder.append(downGain)
            }
            // The whole buffer is shown, including lines left from earlier calls since the last
            // dismiss.
            binding.tvMessage.text = messageBuilder
        }
    }

    /**
     * Only the close button is registered in this class, so any click routed here just dismisses.
     */
    override fun onClick(v: View) {
        dismiss()
    }

    override fun onDismiss() {
        super.onDismiss()
        // Clearing here makes the next show start with an empty message, whether the popup closed
        // by button or outside tap.
        messageBuilder.clear()
    }

}
