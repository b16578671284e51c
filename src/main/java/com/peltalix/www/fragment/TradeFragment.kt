/*
 * Shows one contract's chart and keeps its order and warning lines in step with trade data.
 * MainActivity picks the contract through showContract and triggers redraws after order updates.
 * refreshLines rebuilds every line from TradeDataManager.orders and the account's stored warnings.
 * Line actions run server and storage work on the IO dispatcher, and swipes step through
 * ExchangeCache's contracts.
 */
package com.peltalix.www.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.github.chart.ChartView
import com.github.chart.entities.OrderEntity
import com.peltalix.www.R
import com.peltalix.www.activity.MainActivity
import com.peltalix.www.app.AppInfo
import com.peltalix.www.app.ExchangeCache
import com.peltalix.www.app.MyApplication
import com.peltalix.www.app.TradeDataManager
import com.peltalix.www.app.WarningStore
import com.peltalix.www.bean.ExchangeBean
import com.peltalix.www.databinding.FragmentTradeBinding
import com.peltalix.www.utils.JsonStringUtils
import com.peltalix.www.utils.SwipeGestureListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The chosen contract's day-line chart with its order, warning and stop lines. */
class TradeFragment : Fragment(), SwipeGestureListener.SwipeCallback, ChartView.OnLineActionListener {
    lateinit var bindView: FragmentTradeBinding
    var exchangeBean: ExchangeBean? = null
    /**
     * The application context, not the fragment's.
     */
    val apiContext: Context get() = MyApplication.getAppContext()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // refreshLines runs here too, so a contract chosen before the view existed is drawn once
        // the view is made.
        bindView = DataBindingUtil.inflate(inflater, R.layout.fragment_trade, container, false)
        bindView.chart.setOnTouchListener(SwipeGestureListener(this))
        bindView.chart.lineActionListener = this
        refreshLines()
        return bindView.root
    }

    fun showContract(bean: ExchangeBean) {
        exchangeBean = bean
        if (view != null) refreshLines()
    }

    /** Puts the contract's working orders and stored warnings on the chart. */
    fun refreshLines() {
        // With no contract chosen, code is null. Orders always carry a code, so none match, but
        // warnings whose contractCode is null do match.
        val code = exchangeBean?.contractCode
        val tickSize = JsonStringUtils.parseTickSize(code)
        val chart = bindView.chart
        // Cleared first, so every call redraws from scratch and removed orders or warnings
        // disappear.
        chart.lines.clear()
        val orders = TradeDataManager.orders.filter { it.contractCode == code }
        orders.forEach { chart.addOrder(OrderEntity(it.orderId), it.orderId, it.orderPrice, tickSize) }
        updateLimitLineLambda(orders)
        val warns = WarningStore.load(AppInfo.getLoginAccount()).filter { it.contractCode == code }
        warns.forEach {
            // Only price thresholds other than 0.0 are drawn, and gain thresholds never are. The
            // up line carries the R.string.K6 label; the down line has none.
            if (it.warningUpPrice != 0.0) chart.addWarn(OrderEntity(it.warnId, getString(R.string.K6), it.warningUpPrice), tickSize)
            if (it.warningDownPrice != 0.0) chart.addWarn(OrderEntity(it.warnId, null, it.warningDownPrice), tickSize)
        }
        updateWarnLineLambda(warns)
    }

    /**
     * Ignores the entity and redraws all lines.
     */
    fun notifyOrderUpdate(orderEntity: OrderEntity) = refreshLines()

    override fun onStopLine() = addStopLineLambda()

    override fun onCancelOrder(entity: OrderEntity) {
        // The context is taken on the main thread first. On errorCode 0, it asks MainActivity for
        // the working orders again, and their 3003 answer redraws the lines. On -1, it opens
        // login. Other codes do nothing.
        val context = requireContext()
        lifecycleScope.launch(Dispatchers.IO) {
            val result = cancelOrderLambda(context, entity)
            withContext(Dispatchers.Main) {
                when (result.errorCode) {
                    0 -> (activity as? MainActivity)?.request("3003")
                    -1 -> openLoginActivityLambda(context)
                }
            }
        }
    }

    override fun onClearWarning(entity: OrderEntity) {
        lifecycleScope.launch(Dispatchers.IO) { clearOrderWarningLambda(entity) }
    }

    override fun onSwipeUp() = moveContract(1)

    override fun onSwipeDown() = moveContract(-1)

    private fun moveContract(step: Int) {
        val list = ExchangeCache.list
        if (list.isEmpty()) return
        val index = list.indexOfFirst { it.contractCode == exchangeBean?.contractCode }
        // floorMod wraps at both ends. For example, with 5 contracts, index 4 + 1 gives 0 and
        // index 0 - 1 gives 4. If the current contract is not found, the index is -1, so swiping
        // up gives 0 and swiping down gives 3.
        showContract(list[Math.floorMod(index + step, list.size)])
    }
}
