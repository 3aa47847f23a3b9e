/*
 * Handles a click on the expanded image by animating it back to the thumbnail. It first cancels
 * any animation the fragment has running. It then moves the PhotoView to startBounds and scales it
 * to startScale, all at once. When that ends or is cancelled, it shows the thumbnail again, hides
 * the expanded view and clears the fragment's currentAnimator.
 */
package com.alletro.lib.di.base.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.RectF
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.github.chrisbanes.photoview.PhotoView

internal class BaseFragmentZoomImageFromThumbClickListener constructor(
    private val fragment: BaseFragment,
    private val expandedImageView: PhotoView,
    private val startBounds: RectF,
    private val startScale: Float,
    private val thumbView: View
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Stopping a running zoom first keeps two animators from driving the same view at once.
        fragment.currentAnimator?.cancel()

        // The set is stored on the fragment before it starts, so a click during this zoom-out can
        // cancel it.
        fragment.currentAnimator = AnimatorSet().apply {
            play(
                ObjectAnimator.ofFloat(expandedImageView, View.X, startBounds.left)
            ).with(
                ObjectAnimator.ofFloat(expandedImageView, View.Y, startBounds.top)
            ).with(
                ObjectAnimator.ofFloat(expandedImageView, View.SCALE_X, startScale)
            ).with(
                ObjectAnimator.ofFloat(expandedImageView, View.SCALE_Y, startScale)
            )
            // The duration is read from the fragment, so it matches the fragment's other short
            // animations.
            duration = fragment.shortAnimationDuration.toLong()
            interpolator = DecelerateInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    thumbView.alpha = 1f
                    expandedImageView.visibility = View.GONE
                    fragment.currentAnimator = null
                }

                // Cancelling runs the same cleanup as ending, so an interrupted zoom-out still
                // shows the thumbnail and hides the expanded view.
                override fun onAnimationCancel(animation: Animator) {
                    onAnimationEnd(animation)
                }
            })
            start()
        }
    }
}
