package com.alletro.lib.ui.document

import android.view.View

internal class AjouterDocumentActivityUpdateDataValeurSpinnerClosure1x4(val observer: AjouterDocumentActivityUpdateDataValeurSpinnerClosure): View.OnClickListener {

    override fun onClick(p0: View?) {

        observer.activity.viewModel.openSearchableActivity("AXE_VALEUR_KEY")
    }
}
