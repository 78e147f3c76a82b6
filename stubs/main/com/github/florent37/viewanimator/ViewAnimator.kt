// Stand-in for com.github.florent37:viewanimator, which no registry here serves: animate(view) and
// the builder calls that HomeSkyActivity makes, run as real android.animation animators on the
// view, all together for the set duration.
package com.github.florent37.viewanimator

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View

object ViewAnimator {
    fun animate(view: View) = AnimationBuilder(view)
}

class AnimationBuilder(private val view: View) {
    private val animators = ArrayList<Animator>()
    /**
     * With no duration call the set runs 300 ms here, whereas the library's default is 3000 ms.
     */
    private var duration = 300L

    /** One value animates from the view's current value to it; more values are the whole path. */
    private fun property(name: String, vararg values: Float): AnimationBuilder {
        animators.add(ObjectAnimator.ofFloat(view, name, *values))
        return this
    }

    fun scaleX(vararg values: Float) = property("scaleX", *values)
    fun scaleY(vararg values: Float) = property("scaleY", *values)
    fun scale(vararg values: Float) = scaleX(*values).scaleY(*values)
    fun translationX(vararg values: Float) = property("translationX", *values)
    fun translationY(vararg values: Float) = property("translationY", *values)
    fun rotation(vararg values: Float) = property("rotation", *values)
    fun alpha(vararg values: Float) = property("alpha", *values)

    fun duration(duration: Long): AnimationBuilder {
        this.duration = duration
        return this
    }

    fun start(): AnimatorSet = AnimatorSet().apply {
        playTogether(animators)
        duration = this@AnimationBuilder.duration
        start()
    }
}
