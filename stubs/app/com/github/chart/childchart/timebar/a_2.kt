// Stand-in for the chart library com.github.chart (a renderer, not rebuilt): the time bar's
// settings, under the names the app's DayLineTimeBarConfig calls.
package com.github.chart.childchart.timebar

class a_2 {
    var textSize = 0f
    var height = 0
    var textColor = 0
    var lineColor = 0
    var backgroundColor = 0
    var padding = 0f

    fun J(size: Float) { textSize = size }
    fun m(height: Int) { this.height = height }
    fun I(color: Int) { textColor = color }
    fun D(color: Int) { lineColor = color }
    fun F(color: Int) { backgroundColor = color }
    fun H(padding: Float) { this.padding = padding }
}
