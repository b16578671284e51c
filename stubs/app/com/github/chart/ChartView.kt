// Stand-in for the chart library com.github.chart (a renderer, not rebuilt): the chart view keeps
// its lines and line modes in plain state and draws nothing. A user's action on a line reaches the
// app through [OnLineActionListener]; perform* are where the renderer's touch handling would call it.
package com.github.chart

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.github.chart.childchart.timebar.a_2
import com.github.chart.entities.OrderEntity

open class ChartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface OnLineActionListener {
        fun onStopLine()
        fun onCancelOrder(entity: OrderEntity)
        fun onClearWarning(entity: OrderEntity)
    }

    val lines = mutableListOf<OrderEntity>()
    /** ADD: a new line may be placed; MODIFY: the existing lines may be moved. */
    var limitMode = ADD
    var warnMode = ADD
    var tickSize = 1.0
    var timeBar: a_2? = null
    var lineActionListener: OnLineActionListener? = null

    fun setTimeBarConfig(config: () -> a_2) {
        timeBar = config()
    }

    fun addStop(entity: OrderEntity? = null, tickSize: Double, value: Double? = null) {
        this.tickSize = tickSize
        lines.add(entity ?: OrderEntity(price = value ?: 0.0, type = OrderEntity.STOP))
    }

    fun addOrder(entity: OrderEntity? = null, text: String, value: Double, tickSize: Double) {
        this.tickSize = tickSize
        limitMode = ADD
        lines.add((entity ?: OrderEntity()).also { it.text = text; it.price = value; it.type = OrderEntity.ORDER })
    }

    fun modifyLimit(entity: OrderEntity? = null, value: Double? = null, tickSize: Double) {
        this.tickSize = tickSize
        limitMode = MODIFY
        if (entity != null && value != null) lines.find { it.id == entity.id }?.price = value
    }

    fun addWarn(entity: OrderEntity? = null, tickSize: Double) {
        this.tickSize = tickSize
        warnMode = ADD
        entity?.let { it.type = OrderEntity.WARN; lines.add(it) }
    }

    fun modifyWarn(tickSize: Double) {
        this.tickSize = tickSize
        warnMode = MODIFY
    }

    fun performStop() = lineActionListener?.onStopLine()

    fun performCancel(entity: OrderEntity) = lineActionListener?.onCancelOrder(entity)

    fun performClearWarning(entity: OrderEntity) = lineActionListener?.onClearWarning(entity)

    companion object {
        const val ADD = 0
        const val MODIFY = 1
    }
}
