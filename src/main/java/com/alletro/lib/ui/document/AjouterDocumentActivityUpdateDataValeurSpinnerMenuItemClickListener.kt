/*
 * Click handler for the axe-value popup that writes the picked value into the document and the
 * value field of the observer's activity.
 */
package com.alletro.lib.ui.document

import android.view.MenuItem
import android.widget.EditText
import android.widget.PopupMenu

import com.alletro.lib.R
import com.alletro.lib.data.entities.AxeValeur

internal class AjouterDocumentActivityUpdateDataValeurSpinnerMenuItemClickListener(val observer: AjouterDocumentActivityUpdateDataValeurSpinnerClosure, val valeurList: List<AxeValeur>):PopupMenu.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        // -1 : entrée "aucun", on vide la valeur de l'axe
        if(item!!.itemId == -1) {
            observer.activity.viderSpinnerValeurAxe()
        } else {
            // Any id other than -1 is an index into valeurList, so the menu must have been built
            // from this same list; the item itself must not be null.
            observer.activity.findViewById<EditText>(R.id.my_valeur_spinner).setText(valeurList[item.itemId].intitule)
            observer.activity.documentLocal.valeurAxe = valeurList[item.itemId]
        }

        return true
    }
}
