/*
 * Drives the main trading screen. A drawer picks which section fills the shared content list, and
 * one shared trade socket client feeds every section. When the socket opens, the screen asks for
 * contracts, trades and orders. The contracts answer triggers a quote request, and each quote
 * passes through its contract's throttler before it updates the row and checks the account's price
 * warnings. onMessage parses JSON where it is called and applies the result on the UI thread, into
 * caches that the chart fragment and adapters read. onDestroy drops this screen as the client's
 * listener.
 */
package com.peltalix.www.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSONObject
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.peltalix.www.R
import com.peltalix.www.adapter.DrawerAdapter
import com.peltalix.www.adapter.ExchangeAdapter
import com.peltalix.www.adapter.LogInfoAdapter
import com.peltalix.www.adapter.TradeAdapter
import com.peltalix.www.adapter.WarningAdapter
import com.peltalix.www.app.AppInfo
import com.peltalix.www.app.ExchangeCache
import com.peltalix.www.app.MarketDataCache
import com.peltalix.www.app.TradeDataManager
import com.peltalix.www.app.TradeLogManager
import com.peltalix.www.app.WarningStore
import com.peltalix.www.base.BaseActivity
import com.peltalix.www.bean.DrawerBean
import com.peltalix.www.bean.ExchangeBean
import com.peltalix.www.bean.LogInfoBean
import com.peltalix.www.bean.QuoteBean
import com.peltalix.www.bean.Trade3002Bean
import com.peltalix.www.bean.Trade3003Bean
import com.peltalix.www.databinding.ActivityMainBinding
import com.peltalix.www.fragment.TradeFragment
import com.peltalix.www.popwindow.WarningPopWindow
import com.peltalix.www.utils.ExchangeListFormatter
import com.peltalix.www.utils.QuoteThrottler
import com.peltalix.www.webSocket.TradeWebSocketClient

/**
 * The main screen: a drawer of sections (quotes, chart, trades, warnings, logs, price mode) fed by
 * the trade socket. Socket codes: 3001 contracts, 3002 trades, 3003 orders, 3004 quotes.
 */
class MainActivity(override val layoutRes: Int = R.layout.activity_main) : BaseActivity<ActivityMainBinding>(),
    TradeWebSocketClient.Listener, QuoteThrottler.QuoteListener {

    private val gson = Gson()
    private val drawerAdapter = DrawerAdapter(null)
    private val exchangeAdapter = ExchangeAdapter(null)
    private val tradeAdapter = TradeAdapter(null)
    private val warningAdapter = WarningAdapter(null)
    private val logAdapter = LogInfoAdapter(null)
    /**
     * One throttler per contract code, created on that code's first quote and kept for the
     * screen's life. Each is built with this screen as its listener, so its output arrives in
     * onQuote.
     */
    private val throttlers = HashMap<String, QuoteThrottler>()
    /**
     * Built on first use, which happens in onQuote.
     */
    private val warningPop by lazy { WarningPopWindow(this) }
    /**
     * A single fragment for the screen's life. It is added once in initView, and only its
     * container is shown or hidden.
     */
    private val tradeFragment = TradeFragment()

    override fun initView(savedInstanceState: Bundle?) {
        // The array's order must match the positions that showSection switches on.
        drawerAdapter.setList(resources.getStringArray(R.array.drawer_sections).map { DrawerBean(it) })
        drawerAdapter.setOnItemClickListener { _, _, position -> showSection(position) }
        // Tapping a contract loads it into the chart fragment and jumps to section 1.
        exchangeAdapter.setOnItemClickListener { _, _, position ->
            tradeFragment.showContract(exchangeAdapter.getItem(position))
            showSection(1)
        }
        warningAdapter.setOnItemClickListener { _, _, position ->
            warningAdapter.data.forEachIndexed { i, bean -> bean.isSelect = i == position }
            warningAdapter.notifyDataSetChanged()
        }
        logAdapter.setOnItemClickListener { _, _, position ->
            logAdapter.data.forEachIndexed { i, bean -> bean.isSelect = i == position }
            logAdapter.notifyDataSetChanged()
        }
        bindingView.apply {
            rvDrawer.layoutManager = LinearLayoutManager(this@MainActivity)
            rvDrawer.adapter = drawerAdapter
            rvContent.layoutManager = LinearLayoutManager(this@MainActivity)
            tvLeftHeader.setOnClickListener {
                // Cycles the column type through 0 to 3. For example, from 3, (3 + 1) % 4 gives 0.
                exchangeAdapter.setLeftColumnType((exchangeAdapter.getLeftColumnType() + 1) % 4)
                exchangeAdapter.notifyDataSetChanged()
            }
            tvRightHeader.setOnClickListener {
                exchangeAdapter.setRightColumnType((exchangeAdapter.getRightColumnType() + 1) % 4)
                exchangeAdapter.notifyDataSetChanged()
            }
            // Keeps trade and warning rows aligned with the header. The offset goes to both
            // adapters, and every view they return from getViews is scrolled to it at once.
            headerScroll.setOnScrollChangeListener { _, x, _, _, _ ->
                tradeAdapter.setScrollX(x)
                warningAdapter.setScrollX(x)
                (tradeAdapter.getViews() + warningAdapter.getViews()).forEach { it.scrollTo(x, 0) }
            }
        }
        // Added synchronously, before the first section is shown.
        supportFragmentManager.beginTransaction().add(R.id.chartContainer, tradeFragment).commitNow()
        showSection(0)
    }

    override fun initData() {
        // The listener is set before connect so this connection's onOpen has a receiver.
        TradeWebSocketClient.getInstance().setListener(this)
        TradeWebSocketClient.getInstance().connect()
    }

    override fun network(status: Int) {}

    /**
     * Position 5 opens the price-mode screen and leaves the current section as it is. Otherwise it
     * marks the drawer row, toggles the header, scroll header and chart container, and swaps the
     * content adapter. Sections 2 to 4 reload from caches or storage on every visit. Section 1
     * sets no adapter, so the list behind the chart is empty.
     */
    fun showSection(position: Int) {
        if (position == 5) {
            startActivity(Intent(this, OrderPriceSettingActivity::class.java))
            return
        }
        drawerAdapter.data.forEachIndexed { i, bean -> bean.select = i == position }
        drawerAdapter.notifyDataSetChanged()
        // Decides whose warnings and log files are loaded.
        val account = AppInfo.getLoginAccount()
        bindingView.quoteHeader.visibility = if (position == 0) View.VISIBLE else View.GONE
        bindingView.headerScroll.visibility = if (position == 2 || position == 3) View.VISIBLE else View.GONE
        bindingView.chartContainer.visibility = if (position == 1) View.VISIBLE else View.GONE
        bindingView.rvContent.adapter = when (position) {
            0 -> exchangeAdapter
            2 -> tradeAdapter.apply { setList(TradeDataManager.trades) }
            3 -> warningAdapter.apply { setList(WarningStore.load(account)) }
            4 -> logAdapter.apply { setList(TradeLogManager.getLogFiles(account).map { LogInfoBean(it) }) }
            else -> null
        }
    }

    /**
     * Sends a request on the shared client, with System.nanoTime as its serial number. Each call
     * gets a new empty data object by default.
     */
    fun request(code: String, data: JSONObject = JSONObject()) =
        TradeWebSocketClient.getInstance().sendMessage(code, data, System.nanoTime().toString())

    override fun onOpen() {
        // Quotes are not asked for here; they are requested only after contracts arrive, in the
        // 3001 branch.
        request("3001")
        request("3002")
        request("3003")
    }

    override fun onMessage(text: String?) {
        // Only texts starting with "{" are parsed. A null text or, for example, "[1]" returns
        // here.
        if (text?.startsWith("{") != true) return
        val json = JsonParser.parseString(text).asJsonObject
        val data = json.get("data")
        runOnUiThread {
            // Codes other than these four are ignored.
            when (json.get("code").asString) {
                "3001" -> {
                    // Replaces the whole contract cache, then asks for quotes on the codes joined
                    // by ExchangeListFormatter.
                    ExchangeCache.put(gson.fromJson(data, Array<ExchangeBean>::class.java).toList())
                    exchangeAdapter.setList(ExchangeCache.list)
                    request("3004", JSONObject().fluentPut("contractCodes", ExchangeListFormatter.joinContractCodes(ExchangeCache.list)))
                }
                "3002" -> {
                    // Refilled in place, so TradeDataManager.trades stays the instance that the
                    // adapter and fragment read.
                    TradeDataManager.trades.apply { clear(); addAll(gson.fromJson(data, Array<Trade3002Bean>::class.java)) }
                    tradeAdapter.setList(TradeDataManager.trades)
                }
                "3003" -> {
                    TradeDataManager.orders.apply { clear(); addAll(gson.fromJson(data, Array<Trade3003Bean>::class.java)) }
                    // Redraws only once the fragment has a view, because refreshLines uses its
                    // binding.
                    if (tradeFragment.view != null) tradeFragment.refreshLines()
                }
                "3004" -> {
                    val quote = gson.fromJson(data, QuoteBean::class.java)
                    throttlers.getOrPut(quote.contractCode) { QuoteThrottler(this) }.submitQuote(quote)
                }
            }
        }
    }

    /**
     * Caches the quote and rebinds only the matching row, with R.id.quotePayload as the change
     * payload. It then passes each of the logged-in account's stored warnings for this contract to
     * the popup. The popup shows only if at least one warning matched, its message is not blank
     * and it is not already showing.
     */
    override fun onQuote(quote: QuoteBean) {
        MarketDataCache.put(quote)
        val index = exchangeAdapter.data.indexOfFirst { it.contractCode == quote.contractCode }
        if (index != -1) exchangeAdapter.notifyItemChanged(index, R.id.quotePayload)
        val warns = WarningStore.load(AppInfo.getLoginAccount()).filter { it.contractCode == quote.contractCode }
        warns.forEach { warningPop.updateWarning(it) }
        val message = warningPop.contentView.findViewById<TextView>(R.id.tvMessage).text
        if (warns.isNotEmpty() && message.isNotBlank() && !warningPop.isShowing) warningPop.showPopupWindow()
    }

    override fun onClosed() {}

    override fun onFailure() {}

    override fun onDestroy() {
        // Cleared before super.onDestroy so the shared client no longer calls this screen.
        TradeWebSocketClient.getInstance().setListener(null)
        super.onDestroy()
    }
}
