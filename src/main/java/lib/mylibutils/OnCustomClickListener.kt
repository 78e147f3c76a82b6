/*
 * A one-method click callback, so a Kotlin lambda can implement it.
 */
package lib.mylibutils

import android.view.MotionEvent
import android.view.View

fun interface OnCustomClickListener {
    fun OnCustomClick(v: View?, event: MotionEvent?)
}
