// The binding classes that the data-binding compiler would generate for the app's layouts, written
// by hand (no such compiler here), each with the views its callers use.
package com.peltalix.www.databinding

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.peltalix.www.R
import com.peltalix.www.view.chart.DayLineView

/**
 * Login screen views, each found once by id when DataBinderMapperImpl builds the binding for its
 * tag.
 */
class ActivityLoginBinding(root: View) : ViewDataBinding(root) {
    val tvTitle: TextView = root.findViewById(R.id.tvTitle)
    val address: EditText = root.findViewById(R.id.address)
    val etAccount: EditText = root.findViewById(R.id.etAccount)
    val etPwd: EditText = root.findViewById(R.id.etPwd)
    val imageCaptcha: EditText = root.findViewById(R.id.imageCaptcha)
    /**
     * Field names and ids differ here; for example, ivCaptcha is found by R.id.j3. A layout change
     * must keep the ids that these lookups use.
     */
    val ivCaptcha: ImageView = root.findViewById(R.id.j3)
    val cbRememberPwd: CheckBox = root.findViewById(R.id.cbRememberPwd)
    val tvSelectCompany: TextView = root.findViewById(R.id.K6)
    val tvOpenAccount: TextView = root.findViewById(R.id.L2)
    val tvForgetPwd: TextView = root.findViewById(R.id.q6)
    val btnLogin: Button = root.findViewById(R.id.V4)
    val btnService: Button = root.findViewById(R.id.btnService)
    val accountList: ImageView = root.findViewById(R.id.accountList)
}

/**
 * Six mode labels, found by ids price_mode_0 to price_mode_6, with no price_mode_2.
 */
class ActivityOrderPriceSettingBinding(root: View) : ViewDataBinding(root) {
    val priceMode0: TextView = root.findViewById(R.id.price_mode_0)
    val priceMode1: TextView = root.findViewById(R.id.price_mode_1)
    val priceMode3: TextView = root.findViewById(R.id.price_mode_3)
    val priceMode4: TextView = root.findViewById(R.id.price_mode_4)
    val priceMode5: TextView = root.findViewById(R.id.price_mode_5)
    val priceMode6: TextView = root.findViewById(R.id.price_mode_6)
}

/**
 * Main screen views. MainActivity.showSection toggles quoteHeader, headerScroll and
 * chartContainer, and gives rvContent a different adapter per section.
 */
class ActivityMainBinding(root: View) : ViewDataBinding(root) {
    val rvDrawer: RecyclerView = root.findViewById(R.id.rvDrawer)
    val quoteHeader: LinearLayout = root.findViewById(R.id.quoteHeader)
    /**
     * Tapping either header cycles the exchange list's left or right column type through four
     * values.
     */
    val tvLeftHeader: TextView = root.findViewById(R.id.tvLeftHeader)
    val tvRightHeader: TextView = root.findViewById(R.id.tvRightHeader)
    /**
     * Its horizontal offset is copied to the trade and warning rows.
     */
    val headerScroll: HorizontalScrollView = root.findViewById(R.id.headerScroll)
    val rvContent: RecyclerView = root.findViewById(R.id.rvContent)
    /**
     * Hosts TradeFragment, which MainActivity adds under R.id.chartContainer.
     */
    val chartContainer: FrameLayout = root.findViewById(R.id.chartContainer)
}

class ActivityChooseCompanyBinding(root: View) : ViewDataBinding(root) {
    val rvCompany: RecyclerView = root.findViewById(R.id.rvCompany)
}

/**
 * The chart on which TradeFragment draws order and warning lines and hears swipes and line
 * actions.
 */
class FragmentTradeBinding(root: View) : ViewDataBinding(root) {
    val chart: DayLineView = root.findViewById(R.id.chart)
}

class DrawerItemBinding(root: View) : ViewDataBinding(root) {
    val tvName: TextView = root.findViewById(R.id.tvName)
}

/**
 * One contract row of the quote list.
 */
class ExchangeItemBinding(root: View) : ViewDataBinding(root) {
    val tvContractName: TextView = root.findViewById(R.id.tvContractName)
    val tvMainTag: TextView = root.findViewById(R.id.tvMainTag)
    val tvLastPrice: TextView = root.findViewById(R.id.tvLastPrice)
    val tvLeftColumn: TextView = root.findViewById(R.id.tvLeftColumn)
    val tvRightColumn: TextView = root.findViewById(R.id.tvRightColumn)
}

class LogInfoItemBinding(root: View) : ViewDataBinding(root) {
    val tvDate: TextView = root.findViewById(R.id.tvDate)
}

class TradeItemBinding(root: View) : ViewDataBinding(root) {
    val tvContractName: TextView = root.findViewById(R.id.tvContractName)
    val tvTime: TextView = root.findViewById(R.id.tvTime)
    val tvOpenOffset: TextView = root.findViewById(R.id.tvOpenOffset)
    val tvDirection: TextView = root.findViewById(R.id.tvDirection)
    val tvPrice: TextView = root.findViewById(R.id.tvPrice)
    val tvVolume: TextView = root.findViewById(R.id.tvVolume)
    val tvFee: TextView = root.findViewById(R.id.tvFee)
    val tvCloseProfit: TextView = root.findViewById(R.id.tvCloseProfit)
}

/**
 * One price-warning row with its four thresholds and remark.
 */
class WarningItemBinding(root: View) : ViewDataBinding(root) {
    val itemContainer: LinearLayout = root.findViewById(R.id.itemContainer)
    val layoutSelected: View = root.findViewById(R.id.layoutSelected)
    val tvName: TextView = root.findViewById(R.id.tvName)
    val tvUpPrice: TextView = root.findViewById(R.id.tvUpPrice)
    val tvDownPrice: TextView = root.findViewById(R.id.tvDownPrice)
    val tvUpGain: TextView = root.findViewById(R.id.tvUpGain)
    val tvDownGain: TextView = root.findViewById(R.id.tvDownGain)
    val tvRemark: TextView = root.findViewById(R.id.tvRemark)
}

/**
 * The warning popup. MainActivity reads tvMessage's text through the popup's contentView before it
 * shows the popup.
 */
class WarningPopBinding(root: View) : ViewDataBinding(root) {
    val tvMessage: TextView = root.findViewById(R.id.tvMessage)
    val btnClose: Button = root.findViewById(R.id.btnClose)
}
