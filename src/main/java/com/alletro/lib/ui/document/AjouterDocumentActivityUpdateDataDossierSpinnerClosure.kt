/*
 * Observes the list of dossiers and, unless the view model reports the dossier popup as not to be
 * shown, fills the dossier popup menu from it. Picking a dossier stores it in the document, shows
 * the loader and starts syncing that dossier's axes with the activity's database. The buttons
 * reopen the list or open the search screen.
 */
package com.alletro.lib.ui.document

import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton

import androidx.lifecycle.Observer

import com.alletro.lib.R
import com.alletro.lib.data.entities.Dossier
import com.alletro.lib.utils.GlobalInstances

internal class AjouterDocumentActivityUpdateDataDossierSpinnerClosure(val activity: AjouterDocumentActivity) : Observer<List<Dossier>> {
    override fun onChanged(list: List<Dossier>) {

        if(!activity.viewModel.isNotShowPopup("DOSSIER_KEY")) {
            activity.menuDossier.menu.clear()
                // Unlike the axe menu, there is no "none" entry here, so every item id is an index
                // into the list.
                list.forEachIndexed { index, dossier ->
                activity.menuDossier.menu.add(0, index, 0, dossier.nom)
            }

            activity.menuDossier.setOnMenuItemClickListener { item ->
                activity.findViewById<EditText>(R.id.my_dossier_spinner).setText(list[item.itemId].nom)
                activity.documentLocal.dossier = list[item.itemId]
                // The loader is made visible before the axe sync for the new dossier starts.
                activity.updateVisibilityLoader(true)
                GlobalInstances.dossierManager.syncroAxe(activity.documentLocal.dossier, activity.db)

                true
            }
        }

        // These listeners are set on every change, even when the menu itself was not rebuilt.
        activity.findViewById<Button>(R.id.my_dossier_spinner_btn).setOnClickListener {
            activity.viewModel.displayListDossier()
        }

        activity.findViewById<ImageButton>(R.id.ic_more_dossier).setOnClickListener {
            activity.viewModel.displayListDossier()
        }

        activity.findViewById<ImageButton>(R.id.ic_search_dossier).setOnClickListener {
            activity.viewModel.openSearchableActivity("DOSSIER_KEY")
        }
    }
}
