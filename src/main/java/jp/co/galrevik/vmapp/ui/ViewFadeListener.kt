/*
 * Shows the animated view when its animation starts and sets it GONE when it ends, so fadeInOut
 * leaves the view hidden afterwards.
 */
package jp.co.galrevik.vmapp.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

internal class ViewFadeListener(private val view: View) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        view.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.GONE
    }
}
