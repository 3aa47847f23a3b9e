/*
 * Observes the nature strings and refills the nature popup menu on every change, with no check on
 * whether the popup may be shown. The title of the picked item becomes both the field text and the
 * document's nature, and both buttons ask the activity to show the list.
 */
package com.alletro.lib.ui.document

import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton

import androidx.lifecycle.Observer

import com.alletro.lib.R

internal class AjouterDocumentActivityUpdateDataNatureSpinnerClosure(val activity: AjouterDocumentActivity) : Observer<List<String>> {

    override fun onChanged(list: List<String>) {

            activity.menuNature.menu.clear()
            list.forEachIndexed { _, string ->
                activity.menuNature.menu.add(string)
            }

        // Selection reads the item title rather than an index, so the stored nature is exactly the
        // text shown in the menu.
        activity.menuNature.setOnMenuItemClickListener { item ->
            activity.findViewById<EditText>(R.id.my_nature_spinner).setText(item.title)
            activity.documentLocal.nature = item.title.toString()

            true
        }

        activity.findViewById<Button>(R.id.my_nature_spinner_btn).setOnClickListener {
            activity.displayListNature()
        }

        activity.findViewById<ImageButton>(R.id.ic_more_nature).setOnClickListener {
            activity.displayListNature()
        }
    }
}
