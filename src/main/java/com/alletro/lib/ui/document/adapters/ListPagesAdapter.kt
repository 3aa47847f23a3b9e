/*
 * Shows a document's pages in a drag-and-drop list where the last position is always a camera tile
 * instead of a page image. That tile starts the camera permission check, while every other
 * position loads its page link through Glide and offers a delete button. Deleting goes through a
 * confirmation dialog whose "oui" button passes the page to the activity, cast to
 * AjouterDocumentActivity. Each item is sized once when its holder is created, from UIHelper's
 * width and the current height of the activity's listPagesContainer.
 */
package com.alletro.lib.ui.document.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog

import com.bumptech.glide.Glide
import com.alletro.lib.R
import com.alletro.lib.data.entities.Page
import com.alletro.lib.di.base.views.BaseActivity
import com.alletro.lib.ui.document.AjouterDocumentActivity
import com.alletro.lib.utils.CameraUtils
import com.alletro.lib.utils.UIHelper
import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeAdapter

class ListPagesAdapter(var activity: BaseActivity, var listPages: List<Page>) : DragDropSwipeAdapter<Page, ListPagesAdapter.ViewHolder>(listPages)  {

    /**
     * Dragging starts only from the page image, and the camera tile hides that image.
     */
    override fun getViewToTouchToStartDraggingItem(item: Page, viewHolder: ViewHolder, position: Int): View {
        return viewHolder.itemImage
    }

    class ViewHolder(itemView: View) : DragDropSwipeAdapter.ViewHolder(itemView) {
        val itemContainer: LinearLayout = itemView.findViewById(R.id.item_list_container)
        val itemImage: ImageView = itemView.findViewById(R.id.item_list_ajout_image)
        val itemImageCap: ImageView = itemView.findViewById(R.id.item_list_ajout_cap)
        val itemImageDelete: ImageButton = itemView.findViewById(R.id.deletePageId)
    }

    override fun getViewHolder(itemView: View): ViewHolder = ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder : ViewHolder = super.onCreateViewHolder(parent, viewType)
        return updateLayoutParamsItem(viewHolder)
    }

    override fun onBindViewHolder(item: Page, viewHolder: ViewHolder, position: Int) {
        // The check uses listPages, the list given at construction. With 4 pages, position 3
        // becomes the camera tile whatever that Page holds.
        if (position == listPages.size - 1) {
            // Always show the camera icon as last element of the list
            viewHolder.itemImageCap.setImageResource(R.drawable.camera)
            viewHolder.itemImageCap.visibility = View.VISIBLE
            viewHolder.itemImage.visibility = View.GONE

            viewHolder.itemImageCap.scaleType = ImageView.ScaleType.CENTER
            // Listeners are set again on every bind because holders are reused across positions.
            viewHolder.itemImageCap.setOnClickListener {
                CameraUtils.checkCameraPermission(activity)
            }
            viewHolder.itemImageDelete.visibility = View.GONE
        }
        else {
            // Visibility is reset here because a reused holder may last have shown the camera
            // tile.
            viewHolder.itemImageCap.visibility = View.GONE
            viewHolder.itemImage.visibility = View.VISIBLE
            viewHolder.itemImageDelete.visibility = View.VISIBLE
            viewHolder.itemImageDelete.setOnClickListener {
                showMessageDeleteConfirmation(item)
            }
            Glide.with(activity).load(item.link).placeholder(R.drawable.default_page)
                .error(R.drawable.default_page).into(viewHolder.itemImage)
        }
    }

    private fun updateLayoutParamsItem(viewHolder: ViewHolder) : ViewHolder {
        viewHolder.itemContainer.layoutParams.width = UIHelper.getItemPageWidth(activity)
        // The height is the container's height minus 30, so a 330 px container gives 300 px items.
        viewHolder.itemContainer.layoutParams.height = activity.findViewById<RelativeLayout>(R.id.listPagesContainer).height - 30
        return viewHolder
    }

    private fun showMessageDeleteConfirmation(item : Page) {
        val alertDialog = AlertDialog.Builder(activity)
        // The dialog is not cancelable, so only a button closes it. The neutral button is "oui"
        // and starts the deletion. The positive button is "non" and only dismisses.
        alertDialog.setMessage(activity.getString(R.string.supprimer_page_msg_confirmation))
            ?.setCancelable(false)
            ?.setNeutralButton(activity.getString(R.string._action_oui)) { dialog, id ->
                (activity as AjouterDocumentActivity).notifyListPagesDataSetChanged(item)
                dialog.dismiss()
            }
            ?.setPositiveButton(activity.getString(R.string._action_non)) { dialog, id ->
                dialog.dismiss()
            }

        alertDialog.create().show()
    }
}
