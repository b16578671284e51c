/*
 * Lets the user choose one of six numbered modes (0, 1, 3, 4, 5 and 6) and keeps the choice in
 * PriceModeStore. When the view is set up, the stored number is read, the matching option is
 * painted with a solid color and the other five get the unselected drawable. The activity then
 * listens for clicks on all six options. A click repeats the same painting for the tapped option
 * and writes its number back, so the highlight and the stored value change together with no
 * separate save step.
 */
package com.peltalix.www.activity

import android.os.Bundle
import android.view.View
import com.peltalix.www.R
import com.peltalix.www.app.PriceModeStore
import com.peltalix.www.base.BaseActivity
import com.peltalix.www.databinding.ActivityOrderPriceSettingBinding

/**
 * The layout id comes in as a constructor parameter with a default. Kotlin then also generates a
 * no-argument constructor, which Android needs in order to create the activity itself.
 */
class OrderPriceSettingActivity(
    private val layoutResId: Int = R.layout.activity_order_price_setting
) : BaseActivity<ActivityOrderPriceSettingBinding>(), View.OnClickListener {

    /**
     * Returns the constructor value rather than a fixed id, so the layout follows whatever id the
     * instance was built with.
     */
    override val layoutRes: Int
        get() = layoutResId

    /**
     * Left empty because the only data this screen needs, the stored mode, is read directly in
     * initView.
     */
    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Highlight the option matching the stored price mode; the others get the plain background
        val index = PriceModeStore.getPriceMode()
        // This when has no else branch. A stored value outside the six handled numbers, such as 2,
        // leaves every option with the background from the layout, so nothing is highlighted until
        // the user taps one.
        when (index) {
            0 -> {
                // The selected option gets a plain color from getColor, while the others get a
                // drawable. Either call replaces the whole background, so each branch must reset
                // all five other options explicitly.
                bindingView.priceMode0.setBackgroundColor(getColor(R.color.price_mode_selected))
                bindingView.priceMode1.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode3.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode5.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode4.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode6.setBackgroundResource(R.drawable.bg_price_mode_unselected)
            }

            1 -> {
                bindingView.priceMode1.setBackgroundColor(getColor(R.color.price_mode_selected))
                bindingView.priceMode0.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode3.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode5.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode4.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode6.setBackgroundResource(R.drawable.bg_price_mode_unselected)
            }

            3 -> {
                bindingView.priceMode3.setBackgroundColor(getColor(R.color.price_mode_selected))
                bindingView.priceMode0.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode1.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode5.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode4.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode6.setBackgroundResource(R.drawable.bg_price_mode_unselected)
            }

            4 -> {
                bindingView.priceMode4.setBackgroundColor(getColor(R.color.price_mode_selected))
                bindingView.priceMode0.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode1.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode5.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode3.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode6.setBackgroundResource(R.drawable.bg_price_mode_unselected)
            }

            5 -> {
                bindingView.priceMode5.setBackgroundColor(getColor(R.color.price_mode_selected))
                bindingView.priceMode0.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode1.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode4.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode3.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode6.setBackgroundResource(R.drawable.bg_price_mode_unselected)
            }

            6 -> {
                bindingView.priceMode6.setBackgroundColor(getColor(R.color.price_mode_selected))
                bindingView.priceMode0.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode1.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode5.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode3.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode4.setBackgroundResource(R.drawable.bg_price_mode_unselected)
            }
        }
        // The activity itself is the listener for all six options, and onClick tells them apart by
        // view id. Only these six views are registered, so no other id can reach onClick.
        bindingView.priceMode3.setOnClickListener(this)
        bindingView.priceMode0.setOnClickListener(this)
        bindingView.priceMode5.setOnClickListener(this)
        bindingView.priceMode6.setOnClickListener(this)
        bindingView.priceMode1.setOnClickListener(this)
        bindingView.priceMode4.setOnClickListener(this)
    }

    /**
     * The status argument is ignored, and nothing on this screen reacts to it.
     */
    override fun network(status: Int) {

    }

    /**
     * Each branch follows the same three steps: highlight the tapped option, reset the other five,
     * then store the option's number. For example, if mode 0 is stored and price_mode_6 is tapped,
     * priceMode6 gets the selected color and priceMode0 goes back to the drawable. The store then
     * holds 6, which initView will highlight the next time the screen opens.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // The branches here are in a different order than in initView, but only the id match
            // matters. Each id must still pair with the same number that initView checks, or a
            // reopened screen would highlight a different option than the one tapped.
            R.id.price_mode_3 -> {
                // Resetting the other five is what removes the earlier highlight. If a reset were
                // left out, two options could show the selected color at once after a few taps.
                bindingView.priceMode3.setBackgroundColor(getColor(R.color.price_mode_selected))
                bindingView.priceMode0.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode1.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode5.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode4.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode6.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                // The store is written after the views are repainted. The number written here is
                // the same value that initView reads back, so a new mode must be added as a case
                // in both when blocks, along with a reset line in every other branch.
                PriceModeStore.setPriceMode(3)
            }

            R.id.price_mode_0 -> {
                bindingView.priceMode0.setBackgroundColor(getColor(R.color.price_mode_selected))
                bindingView.priceMode1.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode3.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode5.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode4.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode6.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                // Mode 0 is written just like the other modes; zero is an ordinary selectable
                // value here and does not mean no selection.
                PriceModeStore.setPriceMode(0)
            }

            R.id.price_mode_1 -> {
                bindingView.priceMode1.setBackgroundColor(getColor(R.color.price_mode_selected))
                bindingView.priceMode0.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode3.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode5.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode4.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode6.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                PriceModeStore.setPriceMode(1)
            }

            R.id.price_mode_6 -> {
                bindingView.priceMode6.setBackgroundColor(getColor(R.color.price_mode_selected))
                bindingView.priceMode0.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode1.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode5.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode3.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode4.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                // Mode 6 is stored directly, and numbers between modes, such as 2, are never
                // written by this screen.
                PriceModeStore.setPriceMode(6)
            }

            R.id.price_mode_5 -> {
                bindingView.priceMode5.setBackgroundColor(getColor(R.color.price_mode_selected))
                bindingView.priceMode0.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode1.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode4.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode3.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode6.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                PriceModeStore.setPriceMode(5)
            }

            R.id.price_mode_4 -> {
                bindingView.priceMode4.setBackgroundColor(getColor(R.color.price_mode_selected))
                bindingView.priceMode0.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode1.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode5.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode3.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                bindingView.priceMode6.setBackgroundResource(R.drawable.bg_price_mode_unselected)
                // This is the last branch. A click whose id matches none of the six branches
                // changes neither the views nor the store.
                PriceModeStore.setPriceMode(4)
            }
        }
    }
}
