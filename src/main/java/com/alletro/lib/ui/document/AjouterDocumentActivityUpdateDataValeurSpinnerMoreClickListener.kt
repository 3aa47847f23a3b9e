/*
 * Handles a click by calling `displayListValeursAxe` on the observer activity's view model; the
 * clicked view is unused.
 */
package com.alletro.lib.ui.document

import android.view.View

internal class AjouterDocumentActivityUpdateDataValeurSpinnerMoreClickListener(val observer: AjouterDocumentActivityUpdateDataValeurSpinnerClosure): View.OnClickListener {

    override fun onClick(view: View?) {

        observer.activity.viewModel.displayListValeursAxe()
    }
}
