package com.alletro.lib.ui.document.adapters

import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alletro.lib.R
import com.alletro.lib.data.entities.Dossier
import com.alletro.lib.data.entities.SearchItem
import com.alletro.lib.utils.GlobalInstances

class ListSearchAdapter(private val myDataset: List<SearchItem>, private val type: String) :
    RecyclerView.Adapter<ListSearchAdapter.MyViewHolder>() {

    // Each search item is shown in a single TextView.
    class MyViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): MyViewHolder {
        // create a new view
        val textView = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_search_item_layout, parent, false) as TextView

        return MyViewHolder(textView)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.textView.text = myDataset[position].titre
        // The "ID_EMPTY_SEARCH_LIST" row stands for "no results" and is shown centred in larger
        // text.
        if (myDataset[position].id == "ID_EMPTY_SEARCH_LIST") {
            holder.textView.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            holder.textView.textSize = 19F
        }

        holder.textView.setOnClickListener {
            // type picks which dossier-manager action a click triggers; any other value makes the
            // row do nothing.
            when(type) {
                "AXE_KEY" -> {
                    // The position is captured when the row is bound, and its id is read from
                    // myDataset at click time.
                    GlobalInstances.dossierManager.actioneerDossierManager.selectedAxe(myDataset[position].id)
                }
                "DOSSIER_KEY" -> {
                    // A Dossier is rebuilt from the search row alone, holding only the title, the
                    // id and the current user's username.
                    val dossier = Dossier(myDataset[position].titre)
                    dossier.id = myDataset[position].id
                    dossier.username = GlobalInstances.user.username
                    GlobalInstances.dossierManager.actioneerDossierManager.selectedDossier(dossier)
                }
                "AXE_VALEUR_KEY" -> {
                    GlobalInstances.dossierManager.actioneerDossierManager.selectedvaleurAxe(myDataset[position].id)
                }
            }
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount() = myDataset.size
}
