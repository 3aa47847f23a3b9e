/*
 * Observes the list of axes and, unless the view model reports the axe popup as not to be shown,
 * rebuilds the axe popup menu with a leading "none" entry. Picking an axe stores it in the
 * document, clears any axe value and asks the view model for that axe's values within the
 * document's dossier. The buttons reopen the list or open the search screen.
 */
package com.alletro.lib.ui.document

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton

import androidx.lifecycle.Observer

import com.alletro.lib.R
import com.alletro.lib.data.entities.Axe

internal class AjouterDocumentActivityUpdateDataAxeSpinnerClosure(val activity: AjouterDocumentActivity) : Observer<List<Axe>> {
    override fun onChanged(list: List<Axe>) {

        // Only the menu rebuild depends on this check; the three button listeners below are wired
        // again on every change either way.
        if(!activity.viewModel.isNotShowPopup("AXE_KEY")) {
            activity.menuAxe.menu.clear()
            // Id -1 marks the "none" entry, while each axe gets its list index as its id, so the
            // first axe has id 0.
            activity.menuAxe.menu.add(0, -1, 0, activity.getString(R.string.aucun_value))
            list.forEachIndexed { index, axe ->

                activity.menuAxe.menu.add(0, index, 0, axe.intitule)
            }

            activity.menuAxe.setOnMenuItemClickListener { item ->
                // -1 : entrée "aucun", on vide l'axe et sa valeur
                if(item.itemId == -1) {
                    activity.viderSpinnerAxe()
                    activity.viderSpinnerValeurAxe()
                    activity.findViewById<View>(R.id.ajout_spinner_value_axe).visibility = View.GONE
                } else {
                    // The id maps straight back into the list captured by this callback, which is
                    // why the listener is replaced whenever the list changes.
                    activity.findViewById<EditText>(R.id.my_axe_spinner).setText(list[item.itemId].intitule)
                    activity.documentLocal.axe = list[item.itemId]
                    activity.viderSpinnerValeurAxe()
                    //Dans ce cas on doit selectionner les valeurs axes correspondante à l'axe
                    activity.viewModel.initDataSpinnerAxeValeur(activity.documentLocal.axe.id, activity.documentLocal.dossier.id)
                }

                true
            }
        }

        activity.findViewById<Button>(R.id.my_axe_spinner_btn).setOnClickListener {
            activity.viewModel.displayListAxe()
        }

        activity.findViewById<ImageButton>(R.id.ic_more_axe).setOnClickListener {
            activity.viewModel.displayListAxe()
        }

        activity.findViewById<ImageButton>(R.id.ic_search_axe).setOnClickListener {
            activity.viewModel.openSearchableActivity("AXE_KEY")
        }
    }
}
