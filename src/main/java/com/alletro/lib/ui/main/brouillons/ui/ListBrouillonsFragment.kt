/*
 * Lists the current user's drafts, with left swipes turned on so a draft can be deleted. On
 * refresh, when the device is online and the user's name is empty, user info is fetched; drafts
 * are loaded either way. A swipe opens a dialog that cannot be dismissed. Its neutral "oui" button
 * deletes the draft and its positive "non" button reloads the list. Both buttons act through
 * GlobalInstances.curentFragment, so they do nothing when it is null.
 */
package com.alletro.lib.ui.main.brouillons.ui

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.alletro.lib.R
import com.alletro.lib.data.entities.Document
import com.alletro.lib.di.base.views.BaseFragment
import com.alletro.lib.utils.Connectivity
import com.alletro.lib.utils.GlobalInstances
import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeRecyclerView
import com.ernestoyaquello.dragdropswiperecyclerview.listener.OnItemSwipeListener

class ListBrouillonsFragment : BaseFragment() {
    override fun refreshUI() {
        if (activity != null) {
            // The connectivity check only controls the user-info fetch, and the draft query below
            // runs offline too.
            if(Connectivity.isInternetAvailable(activity)){
                    if(GlobalInstances.user.name.isEmpty()){
                    GlobalInstances.userManager.getUserInfo()
                }
            }
            documentLocalDataSource.getDocumentsByStatut(this, "STATUT_BROUILLON", GlobalInstances.user.username )
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.list_layout
    }

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        mList = rootView!!.findViewById(R.id.list)
        initList()
        mList.orientation?.addSwipeDirectionFlag(DragDropSwipeRecyclerView.ListOrientation.DirectionFlag.LEFT)
        mList.swipeListener = onItemSwipeListener
        refreshUI()
    }
    // Listener for swipe events
    private val onItemSwipeListener = object : OnItemSwipeListener<Document> {
        override fun onItemSwiped(position: Int, direction: OnItemSwipeListener.SwipeDirection, item: Document): Boolean {
            // Handle action of item swiped
            showMessageConfirmation(item)
            // Returning false leaves the swiped row to the library's default handling, and the
            // "non" branch reloads the drafts from the data source.
            return false
        }
    }

    fun showMessageConfirmation(document: Document) {

        // When the fragment has no activity the builder is null, and every chained call below is
        // skipped, so no dialog appears.
        val builder: AlertDialog.Builder? = activity?.let {
            AlertDialog.Builder(it, R.style.StackedAlertDialogStyle)
        }

        builder?.setMessage(getString(R.string.supprimer_msg_confirmation))
                ?.setCancelable(false)
                ?.setNeutralButton(getString(R.string._action_oui)) { dialog, _ ->
                    GlobalInstances.curentFragment?.let { documentLocalDataSource.deleteDocument(document, "STATUT_BROUILLON", it) }
                    dialog.cancel()
                }
                ?.setPositiveButton(getString(R.string._action_non)) { dialog, _ ->
                    GlobalInstances.curentFragment?.let { documentLocalDataSource.getDocumentsByStatut(it, "STATUT_BROUILLON", GlobalInstances.user.username ) }
                    dialog.cancel()
                }

        val alert = builder?.create()

        alert?.show()
    }
}
