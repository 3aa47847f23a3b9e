/*
 * Page item width: a third of listPages' width, or of the screen width before layout or when that
 * view is absent, minus 10; for example, 1080 gives 350.
 */
package com.alletro.lib.utils

import android.app.Activity
import android.view.View

import com.alletro.lib.R

object UIHelper {

    private const val MARGE_ITEM_PAGE = 10

    /** Largeur d'une page dans la grille de trois colonnes */
    fun getItemPageWidth(activity: Activity): Int {
        val listWidth = activity.findViewById<View>(R.id.listPages)?.width ?: 0
        val width = if (listWidth > 0) listWidth else activity.resources.displayMetrics.widthPixels
        return width / 3 - MARGE_ITEM_PAGE
    }
}
