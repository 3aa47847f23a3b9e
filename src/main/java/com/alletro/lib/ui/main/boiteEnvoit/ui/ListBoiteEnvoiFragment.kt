/*
 * Lists the current user's documents with status STATUT_BOITE_ENVOI. initViews finds the list and
 * initialises it, then turns off left swipes and loads the data.
 */
package com.alletro.lib.ui.main.boiteEnvoit.ui

import android.os.Bundle
import android.view.View

import com.alletro.lib.R
import com.alletro.lib.di.base.views.BaseFragment
import com.alletro.lib.utils.GlobalInstances
import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeRecyclerView

class ListBoiteEnvoiFragment : BaseFragment() {
    override fun refreshUI() {
        documentLocalDataSource.getDocumentsByStatut(this, "STATUT_BOITE_ENVOI", GlobalInstances.user.username )
    }

    override fun getLayoutResId(): Int {
        return R.layout.list_layout
    }

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        mList = rootView!!.findViewById(R.id.list)
        initList()
        // This runs after initList, so rows in this list cannot be swiped left.
        mList.orientation?.removeSwipeDirectionFlag(DragDropSwipeRecyclerView.ListOrientation.DirectionFlag.LEFT)
        refreshUI()
    }
}
