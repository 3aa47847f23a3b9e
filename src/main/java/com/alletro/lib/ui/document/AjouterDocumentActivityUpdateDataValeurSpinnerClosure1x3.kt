package com.alletro.lib.ui.document

import android.view.View

internal class AjouterDocumentActivityUpdateDataValeurSpinnerClosure1x3(val observer: AjouterDocumentActivityUpdateDataValeurSpinnerClosure): View.OnClickListener {

    override fun onClick(p0: View?) {

        observer.activity.viewModel.displayListValeursAxe()
    }
}
