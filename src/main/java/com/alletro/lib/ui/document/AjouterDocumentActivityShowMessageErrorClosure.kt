/*
 * Dialog button listener that only dismisses the dialog; a null dialog throws.
 */
package com.alletro.lib.ui.document

import android.content.DialogInterface

internal object AjouterDocumentActivityShowMessageErrorClosure  : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface?, i: Int) {
        di!!.dismiss()
    }
}
