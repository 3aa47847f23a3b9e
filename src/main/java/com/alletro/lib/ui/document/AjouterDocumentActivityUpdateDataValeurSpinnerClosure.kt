/*
 * Observes a list of AxeValeur and, on each change, rebuilds the value popup menu of
 * AjouterDocumentActivity and rewires its value controls. The menu is rebuilt only when
 * activity.viewModel.isNotShowPopup returns false for "AXE_VALEUR_KEY", but the three click
 * listeners are reattached on every change.
 */
package com.alletro.lib.ui.document

import android.widget.Button
import android.widget.ImageButton

import androidx.lifecycle.Observer

import com.alletro.lib.R
import com.alletro.lib.data.entities.AxeValeur

internal class AjouterDocumentActivityUpdateDataValeurSpinnerClosure(val activity: AjouterDocumentActivity) :
    Observer<List<AxeValeur>> {
    override fun onChanged(list: List<AxeValeur>) {

        if (!activity.viewModel.isNotShowPopup("AXE_VALEUR_KEY")) {
            activity.menuValeur.menu.clear()
            // The none entry gets id -1, which cannot clash with the value items because their ids
            // are their positions starting at 0, so the third value gets id 2; the item listener
            // is handed this same list.
            activity.menuValeur.menu.add(0, -1, 0, activity.getString(R.string.aucun_value))
            list.withIndex().forEach {
                activity.menuValeur.menu.add(0, it.index, 0, it.value.intitule)
            }
            activity.menuValeur.setOnMenuItemClickListener(AjouterDocumentActivityUpdateDataValeurSpinnerMenuItemClickListener(this, list))
        }
        activity.findViewById<Button>(R.id.my_valeur_spinner_btn)
            .setOnClickListener(AjouterDocumentActivityUpdateDataValeurSpinnerButtonClickListener(this))
        activity.findViewById<ImageButton>(R.id.ic_more_valeur)
            .setOnClickListener(AjouterDocumentActivityUpdateDataValeurSpinnerMoreClickListener(this))
        activity.findViewById<ImageButton>(R.id.ic_search_valeur)
            .setOnClickListener(AjouterDocumentActivityUpdateDataValeurSpinnerSearchClickListener(this))

    }
}
