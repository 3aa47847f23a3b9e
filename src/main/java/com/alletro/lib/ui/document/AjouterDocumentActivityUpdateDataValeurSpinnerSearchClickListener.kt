/*
 * On click, calls `openSearchableActivity` with the key AXE_VALEUR_KEY on the observer activity's
 * view model, ignoring the view.
 */
package com.alletro.lib.ui.document

import android.view.View

internal class AjouterDocumentActivityUpdateDataValeurSpinnerSearchClickListener(val observer: AjouterDocumentActivityUpdateDataValeurSpinnerClosure): View.OnClickListener {

    override fun onClick(view: View?) {

        observer.activity.viewModel.openSearchableActivity("AXE_VALEUR_KEY")
    }
}
