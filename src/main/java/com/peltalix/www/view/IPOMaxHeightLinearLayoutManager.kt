/*
 * A vertical LinearLayoutManager that caps the height its RecyclerView measures to.
 */
package com.peltalix.www.view

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/** A vertical list that grows with its rows up to [maxHeightDp]. */
class IPOMaxHeightLinearLayoutManager(context: Context, maxHeightDp: Int = 200) : LinearLayoutManager(context) {
    /**
     * Converts dp to pixels: the default 200 at density 2.0 gives 400.
     */
    private val maxHeight = (maxHeightDp * context.resources.displayMetrics.density).toInt()

    /**
     * Width passes through. Rows totalling 600 px are measured at 400, while shorter lists keep
     * their own height.
     */
    override fun setMeasuredDimension(widthSize: Int, heightSize: Int) =
        super.setMeasuredDimension(widthSize, minOf(heightSize, maxHeight))
}
