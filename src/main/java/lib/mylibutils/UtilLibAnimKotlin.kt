/*
 * Maps raw touch events onto press, move-out, lift and other callbacks, and builds on that a
 * button that shrinks while pressed and clicks on lift; each setup replaces any touch listener
 * already on the view.
 */
package lib.mylibutils

import android.view.MotionEvent
import android.view.View

object UtilLibAnimKotlin {
    /**
     * A press calls OnCustomTouchDown. A move out of the view's bounds calls OnCustomTouchMoveOut
     * and ends the press, so its lift is no click. A lift within the press calls OnCustomTouchUp,
     * and any other event, such as a cancel, OnCustomTouchOther.
     */
    fun setOnCustomTouchView(view: View, listener: OnCustomTouchListener) {
        // One flag per call, captured by the lambda, so views never share press state.
        var pressed = false
        view.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    pressed = true
                    listener.OnCustomTouchDown(v, event)
                }
                // Coordinates are relative to the view, so an x of -50 is outside; a lift after a
                // move-out falls to the next branch and is swallowed there.
                MotionEvent.ACTION_MOVE -> if (pressed && (event.x < 0 || event.y < 0 ||
                            event.x > v.width || event.y > v.height)
                ) {
                    pressed = false
                    listener.OnCustomTouchMoveOut(v, event)
                }
                MotionEvent.ACTION_UP -> if (pressed) {
                    pressed = false
                    listener.OnCustomTouchUp(v, event)
                }
                else -> listener.OnCustomTouchOther(v, event)
            }
            // Consuming every event keeps the gesture coming after the down, and keeps the view's
            // own onTouchEvent, and so any OnClickListener, from running.
            true
        }
    }

    /**
     * Scale feedback resting at 1.0: 0.9 while pressed. The click listener fires only on a lift.
     */
    fun setOnCustomTouchViewScaleNotOther(view: View, customClickListener: OnCustomClickListener?) {
        setOnCustomTouchView(view, object : OnCustomTouchListener {
            override fun OnCustomTouchDown(v: View, event: MotionEvent) = setScale(v, 0.9f)

            override fun OnCustomTouchMoveOut(v: View, event: MotionEvent) = setScale(v, 1.0f)

            override fun OnCustomTouchUp(v: View, event: MotionEvent) {
                // Scales are absolute, so a view resting at another scale ends at 1.0 after a
                // press.
                setScale(v, 1.0f)
                customClickListener?.OnCustomClick(v, event)
            }

            override fun OnCustomTouchOther(v: View, event: MotionEvent) {}
        })
    }

    private fun setScale(view: View, scale: Float) {
        view.scaleX = scale
        view.scaleY = scale
    }
}
