// What the data-binding compiler would generate into the app: a bound layout root's tag
// ("layout/<name>_0") to its binding class.
package androidx.databinding

import android.view.View
import com.peltalix.www.databinding.*

class DataBinderMapperImpl : DataBinderMapper {
    // Returns the binding for a bound layout root's tag, and each binding looks up all its views
    // in its constructor. A tag with no entry gives null. For example, "layout/item_login_cache_0"
    // is not listed, so that row layout gets no binding here.
    override fun getDataBinder(view: View, layoutTag: String): ViewDataBinding? = when (layoutTag) {
        "layout/z_0" -> ActivityLoginBinding(view)
        "layout/activity_order_price_setting_0" -> ActivityOrderPriceSettingBinding(view)
        "layout/activity_main_0" -> ActivityMainBinding(view)
        "layout/activity_choose_company_0" -> ActivityChooseCompanyBinding(view)
        "layout/fragment_trade_0" -> FragmentTradeBinding(view)
        "layout/item_drawer_0" -> DrawerItemBinding(view)
        "layout/item_exchange_0" -> ExchangeItemBinding(view)
        "layout/item_log_info_0" -> LogInfoItemBinding(view)
        "layout/item_trade_0" -> TradeItemBinding(view)
        "layout/item_warning_0" -> WarningItemBinding(view)
        "layout/warning_pop_0" -> WarningPopBinding(view)
        else -> null
    }
}
