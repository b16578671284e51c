// Stand-in for androidx.databinding (databinding-runtime is not served): only what the app and
// BaseRecyclerViewAdapterHelper call. Like the real runtime, it finds a layout's binding class
// through androidx.databinding.DataBinderMapperImpl, which the app holds (there written by hand).
package androidx.databinding

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class ViewDataBinding(val root: View)

interface DataBinderMapper {
    fun getDataBinder(view: View, layoutTag: String): ViewDataBinding?
}

object DataBindingUtil {
    private val mapper by lazy {
        Class.forName("androidx.databinding.DataBinderMapperImpl").getDeclaredConstructor().newInstance() as DataBinderMapper
    }

    /** Binds a layout root whose tag names its layout, as "layout/item_drawer_0"; other views give null. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T : ViewDataBinding> bind(root: View): T? {
        // A root without a String tag gives null in this stub, unlike the real
        // DataBindingUtil.bind, which throws IllegalArgumentException.
        val tag = root.tag as? String ?: return null
        return mapper.getDataBinder(root, tag) as T?
    }

    @JvmStatic
    fun <T : ViewDataBinding> inflate(inflater: LayoutInflater, layoutId: Int, parent: ViewGroup?, attachToParent: Boolean): T =
        bind(inflater.inflate(layoutId, parent, attachToParent))!!

    @JvmStatic
    fun <T : ViewDataBinding> setContentView(activity: Activity, layoutId: Int): T {
        val binding: T = inflate(activity.layoutInflater, layoutId, null, false)
        activity.setContentView(binding.root)
        return binding
    }
}
