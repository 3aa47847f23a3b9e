/*
 * Shows this user's documents with status "STATUT_ENVOYER" as a list that grows 20 rows at a time.
 * The scroll listener records the last scroll direction. When scrolling stops after a downward
 * scroll that reached the loaded limit, it calls getDocuments to raise the limit and query again.
 */
package com.alletro.lib.ui.main.envoyer.ui

import android.os.Bundle
import android.view.View

import com.alletro.lib.R
import com.alletro.lib.di.base.views.BaseFragment
import com.alletro.lib.utils.GlobalInstances
import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeRecyclerView
import com.ernestoyaquello.dragdropswiperecyclerview.listener.OnListScrollListener

class ListEnvoyerFragment : BaseFragment() {

    /**
     * Row limit passed to every query. It starts at 20 and only grows.
     */
    private var mTotalItemCount = 20

    private var scrollDirection: OnListScrollListener.ScrollDirection =
        OnListScrollListener.ScrollDirection.UP
    private val onListScrollListener = object : OnListScrollListener() {

        override fun onListScrollStateChanged(scrollState: ScrollState) {
            if (scrollState == ScrollState.IDLE) {
                // The direction comes from onListScrolled, so a stop after scrolling up never
                // loads more.
                if (scrollDirection == ScrollDirection.DOWN
                    && mTotalItemCount <= mAdapter.currentPosition
                ) {
                    showProgress2()
                    getDocuments()
                }
            }
        }

        override fun onListScrolled(scrollDirection: ScrollDirection, distance: Int) {
            this@ListEnvoyerFragment.scrollDirection = scrollDirection
        }
    }

    /**
     * Queries again with the current limit, without raising it.
     */
    override fun refreshUI() {
        showProgress()
        documentLocalDataSource.getDocumentsByStatutAndLimit(
            this,
            "STATUT_ENVOYER",
            mTotalItemCount,
            GlobalInstances.user.username
        )
    }

    override fun getLayoutResId(): Int = R.layout.list_layout

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        getDocuments()
        mList = rootView!!.findViewById(R.id.list)
        initList()
        mAdapter.statut = "STATUT_ENVOYER"
        mList.orientation?.removeSwipeDirectionFlag(DragDropSwipeRecyclerView.ListOrientation.DirectionFlag.LEFT)
        mList.setScrollListener(onListScrollListener)
    }

    fun getDocuments() {
        // With limit 20 and position 20, the limit becomes 40. With position 12, it stays 20.
        if (mTotalItemCount <= mAdapter.currentPosition) {
            mTotalItemCount += 20
        }
        documentLocalDataSource.getDocumentsByStatutAndLimit(
            this,
            "STATUT_ENVOYER",
            mTotalItemCount,
            GlobalInstances.user.username
        )
    }
}
