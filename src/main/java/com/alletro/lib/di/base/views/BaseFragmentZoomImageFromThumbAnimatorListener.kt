/*
 * Clears the fragment's currentAnimator when the watched animation ends or is cancelled. This way
 * a later zoom finds no running animator left to cancel.
 */
package com.alletro.lib.di.base.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.RectF
import com.github.chrisbanes.photoview.PhotoView

class BaseFragmentZoomImageFromThumbAnimatorListener constructor(
    private val fragment: BaseFragment,
    private val expandedImageView: PhotoView,
    private val startBounds: RectF,
    private val finalBounds: RectF,
    private val startScale: Float
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        fragment.currentAnimator = null
    }

    /**
     * A cancelled animation clears the reference too, so it is never left pointing at a stopped
     * animator.
     */
    override fun onAnimationCancel(animation: Animator) {
        fragment.currentAnimator = null
    }
}
