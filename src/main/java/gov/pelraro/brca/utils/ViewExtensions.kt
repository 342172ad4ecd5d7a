/*
 * Animates a view's height down to zero, then hides it, setting the height through its layout
 * params on each frame.
 */
package gov.pelraro.brca.utils

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View

// For animating collapsible views
private fun slideAnimator(v: View, start: Int, end: Int): ValueAnimator {
    val animator = ValueAnimator.ofInt(start, end)

    animator.addUpdateListener { valueAnimator ->
        val value = valueAnimator.animatedValue as Int
        val layoutParams = v.layoutParams
        layoutParams.height = value
        // Reassigning the params makes the view request a layout, so each frame's height shows.
        v.layoutParams = layoutParams
    }
    return animator
}

fun View.collapseUp() {
    val animator = slideAnimator(this, this.height, 0)
    animator.addListener(object : Animator.AnimatorListener {
        override fun onAnimationEnd(animation: Animator) {
            // Once the animation ends the view leaves the layout, and its height param stays 0, so
            // showing it again needs a new height.
            this@collapseUp.visibility = View.GONE
        }

        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    })
    animator.start()
}
