/*
 * Turns a quick vertical drag on a view into swipe-up or swipe-down callbacks. ACTION_DOWN records
 * position and time. ACTION_UP or ACTION_CANCEL within 300 ms, after a mostly vertical move of
 * over 50 px, fires the callback.
 */
package com.peltalix.www.utils

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * 上下滑动事件监听
 */
class SwipeGestureListener(val callback:SwipeCallback) : View.OnTouchListener {

    interface SwipeCallback {
        fun onSwipeUp()
        fun onSwipeDown()
    }

    private var downTime = 0L
    private var downX = 0f
    private var downY = 0f
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                downTime = System.currentTimeMillis()
            }

            // Example: down at y 100 and up at y 180 after 200 ms, with x moved 10, fires
            // onSwipeDown. A vertical move under 50 px still returns true, consuming the event
            // without a callback.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (System.currentTimeMillis() - downTime < 300) {
                    val deltaX = event.x - downX
                    val deltaY = event.y - downY
                    if (abs(deltaX) < abs(deltaY)) { // 垂直滑动更明显
                        if (deltaY > 50) callback.onSwipeDown()
                        else if (deltaY < -50) callback.onSwipeUp()
                        return true
                    }
                }
            }
        }
        return false
    }
}
