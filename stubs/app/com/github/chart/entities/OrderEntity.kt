// Stand-in for the chart library com.github.chart (a renderer, not rebuilt): a line on the chart.
package com.github.chart.entities

/** One horizontal line: an order, a price warning or a stop, at [price], labelled [text]. */
data class OrderEntity(
    var id: String = "",
    var priceTag: String? = null,
    var price: Double = 0.0,
    var text: String = "",
    var type: Int = ORDER,
) {
    companion object {
        const val ORDER = 0
        const val WARN = 1
        const val STOP = 2
    }
}
