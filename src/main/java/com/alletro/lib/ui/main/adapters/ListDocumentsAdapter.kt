/*
 * Binds Document entities into the rows of a drag-drop-swipe list and routes taps on those rows.
 * onBindViewHolder fills the row's texts, choosing which date to show from the list-wide statut
 * passed in, and loads the document's default image with Glide. A tap on the thumbnail calls the
 * zoom of MainActivity's fragment. A tap on a draft row calls sendToEdit, which opens
 * AjouterDocumentActivity with the document id. Both tap paths cast the activity to MainActivity.
 */
package com.alletro.lib.ui.main.adapters

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.alletro.lib.R
import com.alletro.lib.data.entities.Document
import com.alletro.lib.di.base.views.BaseActivity
import com.alletro.lib.ui.document.AjouterDocumentActivity
import com.alletro.lib.ui.main.MainActivity
import com.alletro.lib.utils.DateUtils
import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeAdapter

/**
 * statut is the status of the whole list, not of each item, and picks which date label every row
 * shows; currentPosition is rewritten on every bind.
 */
class ListDocumentsAdapter(
        var activity: BaseActivity,
        var dataList: List<Document>,
        var statut: String,
        var currentPosition: Int = 0
) : DragDropSwipeAdapter<Document, ListDocumentsAdapter.ViewHolder>(dataList) {

    override fun getViewToTouchToStartDraggingItem(item: Document, viewHolder: ViewHolder, position: Int): View {
        // Dragging starts only from the holder's empty view
        return viewHolder.emptyViewL
    }

    override fun onBindViewHolder(item: Document, viewHolder: ViewHolder, position: Int) {
        // Here you bind the item to the ViewHolder
        viewHolder.itemText.text = activity.resources.getString(R.string.item_titre_str, item.titre)
        // A sent list shows date_envoi and any other list shows date_creation, and both go through
        // DateUtils.convertLongToTime.
        if (statut == "STATUT_ENVOYER") {
            viewHolder.itemDate.text = activity.resources.getString(R.string.item_date_envoi, DateUtils.convertLongToTime(item.date_envoi))
        } else {
            viewHolder.itemDate.text = activity.resources.getString(R.string.item_date_de_creation, DateUtils.convertLongToTime(item.date_creation))
        }

        viewHolder.itemNature.text = activity.resources.getString(R.string.item_nature, item.nature)

        viewHolder.itemDossier.text = activity.resources.getString(R.string.item_dossier, item.dossier.nom)

        // The text is cleared when intitule is empty, so a recycled row does not keep the axe of
        // the item it showed before.
        if (item.axe.intitule.isNotEmpty()) {
            viewHolder.itemAxe.text = activity.resources.getString(R.string.item_axe, item.axe.intitule)
        } else {
            viewHolder.itemAxe.text = ""
        }
        // This is one-based and tracks the last row bound, not the last row visible: binding
        // position 4 sets it to 5.
        currentPosition = position + 1

        val url: String = item.defaultImage

        // Zoom an image
        viewHolder.itemImage.setOnClickListener {
            (activity as MainActivity).mFragment.zoomImageFromThumb(viewHolder.itemImage, url)
        }

        // The same default_page drawable stands in while the image loads and when it fails.
        Glide.with(activity).load(url).placeholder(R.drawable.default_page).error(R.drawable.default_page).into(viewHolder.itemImage)

        // Only items whose own statut is STATUT_BROUILLON get a row click that opens the editor.
        if (item.statut.equals("STATUT_BROUILLON")) {
            viewHolder.container.setOnClickListener { sendToEdit(item) }
        }


    }

    override fun getViewHolder(itemView: View): ViewHolder {
        // Return a new view holder
        return ViewHolder(itemView)
    }

    private fun sendToEdit(item: Document) {
        // The editor opens only while the fragment's mLaoutLoader is GONE, and showProgress is
        // called before the activity starts.
        if ((activity as MainActivity).mFragment.mLaoutLoader.visibility == View.GONE) {
            (activity as MainActivity).mFragment.showProgress()
            val intent = Intent(activity, AjouterDocumentActivity::class.java)
            // Et on l'envoi dans les extras de notre Intent
            val bundle = Bundle()
            // Only the document id goes to the editor, under the key INTENT_DOCUMENT_ID.
            bundle.putString("INTENT_DOCUMENT_ID", item.id)
            intent.putExtras(bundle)

            activity.startActivity(intent)
        }
    }

    /**
     * Each row's views are looked up once, when the holder is built, and reused on every bind.
     */
    class ViewHolder(itemView: View) : DragDropSwipeAdapter.ViewHolder(itemView) {
        val emptyViewL: TextView = itemView.findViewById(R.id.emptyView)
        val itemText: TextView = itemView.findViewById(R.id.item_titre)
        val itemDate: TextView = itemView.findViewById(R.id.item_date)
        val itemAxe: TextView = itemView.findViewById(R.id.item_axe)
        val itemDossier: TextView = itemView.findViewById(R.id.item_dossier)
        val itemNature: TextView = itemView.findViewById(R.id.item_nature)
        val itemImage: ImageView = itemView.findViewById(R.id.item_list_image)


        /**
         * This is the whole row view, used as the click target for draft rows.
         */
        val container: View = itemView
    }
}
