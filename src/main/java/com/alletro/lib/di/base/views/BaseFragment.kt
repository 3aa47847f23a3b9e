/*
 * Base fragment for document-list screens. It inflates the subclass layout, binds its views, and
 * sets up a local document source and a remote document service. It keeps a swipeable document
 * list in step with data that arrives through data-source and observer callbacks. Loaded lists are
 * stored whole in dataSet and pass through notifyChangeDataList into updateDataSet, which patches
 * the adapter in place by document id. Options-menu filters send a subset of dataSet down the same
 * path, so the full list survives filtering. Subclasses supply getLayoutResId, initViews and
 * refreshUI, and must assign mList and call initList before any list data is delivered.
 */
package com.alletro.lib.di.base.views

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import butterknife.ButterKnife
import butterknife.Unbinder

import com.bumptech.glide.Glide
import com.alletro.lib.R
import com.alletro.lib.data.entities.Document
import com.alletro.lib.data.entities.Dossier
import com.alletro.lib.data.local.document.DocumentLocalDataSource
import com.alletro.lib.data.remote.ApiService
import com.alletro.lib.data.remote.document.ApiDocumentService
import com.alletro.lib.data.repository.document.DocumentDataSource
import com.alletro.lib.di.base.observer.DocumentObserver
import com.alletro.lib.ui.main.MainActivity
import com.alletro.lib.ui.main.adapters.ListDocumentsAdapter
import com.alletro.lib.utils.Connectivity
import com.alletro.lib.utils.GlobalInstances
import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeRecyclerView
import com.github.chrisbanes.photoview.PhotoView
import com.github.chrisbanes.photoview.PhotoViewAttacher

abstract class BaseFragment : Fragment(), BaseView,
    DocumentDataSource.LoadDocumentsCallback,
    DocumentObserver {
    protected val TAG = this.javaClass.simpleName
    protected var rootView: View? = null
    protected var unbinder: Unbinder? = null


    /**
     * Last full, unfiltered list received from the data source; the menu filters always read from
     * this, never from the adapter's contents.
     */
    protected lateinit var dataSet: List<Document>

    /**
     * Last single document delivered through onDocumentLoaded; reading it before that callback
     * throws because it is lateinit.
     */
    protected lateinit var document: Document

    /**
     * Lets onResume skip refreshUI on the first resume after creation and call it on every later
     * one.
     */
    private var isFirstLoad = true


    protected lateinit var mList: DragDropSwipeRecyclerView


    lateinit var mLaoutLoader: View
    protected lateinit var mTextListEmty: TextView
    lateinit var documentLocalDataSource: DocumentLocalDataSource

    protected lateinit var mAdapter: ListDocumentsAdapter

    var apiDocumentService: ApiDocumentService? = null

    var mAttacher: PhotoViewAttacher? = null

    /**
     * Host activity must be a BaseActivity, since its db and the adapter constructor both rely on
     * that cast.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        initLayout(inflater, container)
        // Starts dataSet empty so a menu filter chosen before the first load filters nothing
        // instead of touching an uninitialised lateinit.
        dataSet = ArrayList()

        // rootView is non-null here only when getLayoutResId returned a layout; a subclass
        // returning -1 makes this line throw.
        mTextListEmty = rootView!!.findViewById(R.id.textEmptyList)
        mLaoutLoader = rootView!!.findViewById(R.id.laoutLoader)



            // Builds the local source from the activity's database document and page DAOs, with
            // the shared executors for its work.
            documentLocalDataSource = DocumentLocalDataSource.getInstance(
                GlobalInstances.appExecutors, (activity as BaseActivity).db.documentDao(),
                (activity as BaseActivity).db.pageDao()
            )

            // Registers this fragment as an observer on actioneerDocumentLocal; onDestroy removes
            // it again, so the two calls must stay paired.
            documentLocalDataSource.actioneerDocumentLocal.register(this)


            // Gives mAdapter a value before any list update runs, because updateDataSet reads
            // mAdapter.dataSet; initList later replaces this instance with a fresh one.
            mAdapter = ListDocumentsAdapter(
                activity as BaseActivity,
                emptyList(),
                "STATUT_BROUILLON"
            )


        // Creates the ApiDocumentService implementation from the shared remote client.
        apiDocumentService = ApiService.RemoteService.getClient().create(
            ApiDocumentService::class.java
        )

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)
        initViews(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        GlobalInstances.setCurentFragment(this)
        // Example: create then resume does nothing extra; pause then resume again calls refreshUI.
        if (isFirstLoad) isFirstLoad = false
        else refreshUI()
    }

    private fun initLayout(inflater: LayoutInflater, container: ViewGroup?) {
        // -1 means the subclass has no layout, so nothing is inflated or bound and rootView stays
        // null.
        if (getLayoutResId() != -1) {
            rootView = inflater.inflate(getLayoutResId(), container, false)
            unbinder = ButterKnife.bind(this, rootView!!)
        }
    }


    protected fun goBack() {
        (activity as BaseActivity).navigationManager.navigateBack(activity!!)
    }

    protected fun launchChild(fragment: BaseFragment) {
        (activity as BaseActivity).navigationManager.launchChild(fragment)
    }

    /**
     * Sends a list to the screen. It hides both loaders, patches the adapter by id, repaints, then
     * shows textEmptyList only when the list is empty. It casts mList.adapter, so initList must
     * already have set it.
     */
    protected fun notifyChangeDataList(documents: List<Document>) {
        hideProgress()
        updateDataSet(documents)
        (mList.adapter as ListDocumentsAdapter).notifyDataSetChanged()

        if (documents.isEmpty()) {
            mTextListEmty.visibility = View.VISIBLE
        } else {
            mTextListEmty.visibility = View.GONE
        }

    }


    /**
     * Used by callers to check that the fragment is still attached before delivering results; it
     * reports isAdded.
     */
    override fun isActive(): Boolean {
        println("BaseFragment isActive called")
        return isAdded
    }

    protected abstract fun initViews(view: View, savedInstanceState: Bundle?)


    protected abstract fun refreshUI()

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Only the four filter items get the check icon, the selection change and the loader; any
        // other item falls straight through to super.
        if (item.getItemId() == R.id.tout_voir || item.getItemId() == R.id.menu_vente || item.getItemId() == R.id.menu_autre || item.getItemId() == R.id.menu_achat) {
            item.setIcon(R.drawable.ic_check_solid_green)
            changeIconToMenu(item)
            showProgress()
        }


        // Handle item selection
        when (item.getItemId()) {

            // Shows everything again by sending the full dataSet, which filtering never modifies.
            R.id.tout_voir -> {
                notifyChangeDataList(this.dataSet)
            }
            R.id.menu_vente -> {
                // Keeps documents whose nature matches the exact label; matching is case-sensitive
                // and uses the whole string.
                var documents = ArrayList<Document>()
                for (document in this.dataSet) {
                    if (document.nature.equals("Vente - Facture")) documents.add(document)
                }

                notifyChangeDataList(documents)
            }
            R.id.menu_achat -> {
                var documents = ArrayList<Document>()
                for (document in this.dataSet) {
                    if (document.nature.equals("Achat - Facture")) documents.add(document)
                }

                notifyChangeDataList(documents)
            }
            R.id.menu_autre -> {
                var documents = ArrayList<Document>()
                for (document in this.dataSet) {
                    if (document.nature.equals("Autre pièce comptable")) documents.add(
                        document
                    )
                }

                notifyChangeDataList(documents)
            }
        }

        // Whatever filter ran, the result reported is the superclass's.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Host must be a MainActivity. It clears the icon of the previously selected menu item, marks
     * the new one, and stores it as the selection.
     */
    protected fun changeIconToMenu(item: MenuItem) {
        (activity as MainActivity).selectedItemMenu.setIcon(null)
        item.setIcon(R.drawable.ic_check_solid_green)
        (activity as MainActivity).selectedItemMenu = item
    }

    /**
     * Must run after the subclass assigns mList and before data is delivered. It sets a vertical
     * layout, swipe styling and a fresh adapter.
     */
    fun initList() {

        mList.layoutManager = activity?.let { LinearLayoutManager(it) }

        // Now, let's customize the items

        var app: Context? = activity

        // Colour falls back to null when the fragment has no activity.
        mList.behindSwipedItemBackgroundColor =
            if (app != null) ContextCompat.getColor(app, R.color.colorPrimary) else null
        mList.behindSwipedItemIconDrawableId = R.drawable.ic_delete_24px
        mList.behindSwipedItemIconMargin = resources.getDimension(R.dimen.behind_swiped_item_icon_margin)
        mList.orientation =
            DragDropSwipeRecyclerView.ListOrientation.VERTICAL_LIST_WITH_UNCONSTRAINED_DRAGGING
        // Leaves swiping only to the left, which reveals the delete icon behind the item.
        mList.orientation?.removeSwipeDirectionFlag(DragDropSwipeRecyclerView.ListOrientation.DirectionFlag.RIGHT)
        // With all four drag flags removed and long-press disabled below, items cannot be dragged
        // at all.
        mList.orientation?.removeDragDirectionFlag(DragDropSwipeRecyclerView.ListOrientation.DirectionFlag.UP)
        mList.orientation?.removeDragDirectionFlag(DragDropSwipeRecyclerView.ListOrientation.DirectionFlag.LEFT)
        mList.orientation?.removeDragDirectionFlag(DragDropSwipeRecyclerView.ListOrientation.DirectionFlag.RIGHT)
        mList.orientation?.removeDragDirectionFlag(DragDropSwipeRecyclerView.ListOrientation.DirectionFlag.DOWN)

        mList.setLongPressToStartDragging(false)

        // Create the adapter with an empty list of items.
        mAdapter = ListDocumentsAdapter(
            activity as BaseActivity,
            emptyList(),
            "STATUT_BROUILLON"
        )

        // Then, we simply set the adapter in our RecyclerView.
        mList.adapter = mAdapter

    }

    /**
     * Synchronised on the fragment so that two updates cannot interleave their three passes. The
     * order matters: existing items are refreshed first, missing ones are removed next, and new
     * ones are inserted last. Example: adapter [A,B,C] with new list [B,D] updates B, removes A
     * and C, then inserts D at index 1, giving [B,D].
     */
    @Synchronized
    protected fun updateDataSet(updatedListOfItems: List<Document>) {

        updateItemsData(updatedListOfItems)
        removeDeletedItems(updatedListOfItems)
        addNewItems(updatedListOfItems)
    }

    /**
     * Matches by id, not object identity, and copies the new values into the adapter's existing
     * object in place.
     */
    private fun updateItemsData(updatedListOfItems: List<Document>) {
        for (updatedDocument in updatedListOfItems) {
            val existingDocument = mAdapter.dataSet.firstOrNull {it.id == updatedDocument.id}

            if (existingDocument != null) {
                existingDocument.updateItemProperties(updatedDocument)
            }
        }
    }

    private fun removeDeletedItems(updatedListOfItems: List<Document>) {
        val existingItems = mAdapter.dataSet
        // Collects first and removes afterwards, so the adapter list is not changed while it is
        // being filtered; each index is looked up again because earlier removals shift positions.
        val itemsToRemove = existingItems.filter { document -> !updatedListOfItems.any{it.id == document.id}}
        itemsToRemove.forEach { document ->
            val index = mAdapter.dataSet.indexOf(document)
            if (index != -1) {
                mAdapter.removeItem(index)
            }
        }
    }

    /**
     * Each new item goes in at its position in the incoming list. Existing items keep their
     * current order and are not moved to match it.
     */
    private fun addNewItems(updatedListOfItems: List<Document>) {
        val newItems = updatedListOfItems.filter { document ->
            !mAdapter.dataSet.any{it.id == document.id}
        }
        newItems.forEach{ document ->
            val index = updatedListOfItems.indexOf(document)
            if (index != -1) {
                mAdapter.insertItem(index, document)
            }
        }
    }


    /**
     * Posted to the UI thread; does nothing when the fragment has no activity.
     */
    override fun showProgress() {
        activity?.runOnUiThread {
            mLaoutLoader.visibility = View.VISIBLE
        }

    }

    /**
     * Also hides the second loader, so a single call clears both indicators.
     */
    override fun hideProgress() {
        // runs inline on the calling thread
        GlobalInstances.appExecutors.mainThread.run {
            mLaoutLoader.visibility = View.GONE
        }
        hideProgress2()
    }


    protected abstract fun getLayoutResId(): Int

    fun showProgress2() {
        // runs inline on the calling thread
        GlobalInstances.appExecutors.mainThread.run {
            // view!! means this must be called only while the fragment's view exists; the layout
            // may lack RLListprogress, in which case nothing happens.
            val rLProgress: RelativeLayout? = view!!.findViewById(R.id.RLListprogress)
            rLProgress?.visibility = View.VISIBLE
        }

    }

    private fun hideProgress2() {
        // runs inline on the calling thread
        GlobalInstances.appExecutors.mainThread.run {
            // view? makes this a no-op once the view is gone.
            val rLProgress: RelativeLayout? = view?.findViewById(R.id.RLListprogress)
            rLProgress?.visibility = View.GONE
        }
    }


    // Hold a reference to the current animator,
    // so that it can be canceled mid-way.
    internal var currentAnimator: Animator? = null
    // The system "short" animation time duration, in milliseconds. This
    // duration is ideal for subtle animations or animations that occur
    // very frequently.
    internal var shortAnimationDuration: Int = 0
    /**
     * Shows url full-size in expanded_image, growing it from thumbView's on-screen rectangle to
     * the container's. Both views must be laid out and visible for the rectangles to be
     * meaningful.
     */
    fun zoomImageFromThumb(thumbView: View, url: String) {
        // If there's an animation in progress, cancel it
        // immediately and proceed with this one.
        currentAnimator?.cancel()

        // Load the high-resolution "zoomed-in" image.
        val expandedImageView = rootView!!.findViewById<PhotoView>(
            R.id.expanded_image
        )
        // The image load is skipped when the fragment is detached; default_page is shown while
        // loading and on failure.
        activity?.let {
            Glide.with(it)
                .load(url)
                .placeholder(R.drawable.default_page)
                .error(R.drawable.default_page)
                .into(
                expandedImageView
            )
        }


        // Calculate the starting and ending bounds for the zoomed-in image.
        // This step involves lots of math. Yay, math.
        val startBounds = Rect()
        val finalBounds = Rect()
        val globalOffset = Point()

        // The start bounds are the global visible rectangle of the thumbnail,
        // and the final bounds are the global visible rectangle of the container
        // view. Also set the container view's offset as the origin for the
        // bounds, since that's the origin for the positioning animation
        // properties (X, Y).
        thumbView.getGlobalVisibleRect(startBounds)
        rootView!!.findViewById<View>(R.id.container)
            .getGlobalVisibleRect(finalBounds, globalOffset)
        // Example: container at global (0,200) and thumb at global (50,300,150,400) gives thumb
        // bounds (50,100,150,200) in the container's coordinates.
        startBounds.offset(-globalOffset.x, -globalOffset.y)
        finalBounds.offset(-globalOffset.x, -globalOffset.y)

        // Adjust the start bounds to be the same aspect ratio as the final
        // bounds using the "center crop" technique. This prevents undesirable
        // stretching during the animation. Also calculate the start scaling
        // factor (the end scaling factor is always 1.0).
        val startScale: Float
        val finalBoundsF = RectF(finalBounds)
        val startBoundsF = RectF(startBounds)
        // Compares width-to-height ratios. Example, wider container: final 2000x1000 (ratio 2)
        // against a 100x100 thumb (ratio 1) takes the first branch with startScale 100/1000=0.1;
        // startWidth becomes 200 and the thumb widens by 50 per side.
        if (finalBoundsF.width() / finalBoundsF.height()
            > startBoundsF.width() / startBoundsF.height()
        ) {
            // Extend start bounds horizontally
            startScale = startBoundsF.height() / finalBoundsF.height()
            val startWidth: Float = startScale * finalBoundsF.width()
            val deltaWidth: Float = (startWidth - startBoundsF.width()) / 2
            // toInt truncates, so a fractional delta such as 12.5 moves each edge by only 12.
            startBoundsF.left -= deltaWidth.toInt()
            startBoundsF.right += deltaWidth.toInt()
        } else {
            // Extend start bounds vertically
            startScale = startBoundsF.width() / finalBoundsF.width()
            val startHeight: Float = startScale * finalBoundsF.height()
            val deltaHeight: Float = (startHeight - startBoundsF.height()) / 2f
            startBoundsF.top -= deltaHeight.toInt()
            startBoundsF.bottom += deltaHeight.toInt()
        }

        // Hide the thumbnail and show the zoomed-in view. When the animation
        // begins, it will position the zoomed-in view in the place of the
        // thumbnail.
        thumbView.alpha = 0f
        expandedImageView.visibility = View.VISIBLE

        // Set the pivot point for SCALE_X and SCALE_Y transformations
        // to the top-left corner of the zoomed-in view (the default
        // is the center of the view).
        expandedImageView.pivotX = 0f
        expandedImageView.pivotY = 0f

        // Construct and run the parallel animation of the four translation and
        // scale properties (X, Y, SCALE_X, and SCALE_Y).
        currentAnimator = AnimatorSet().apply {
            play(
                ObjectAnimator.ofFloat(
                    expandedImageView,
                    View.X,
                    startBoundsF.left,
                    finalBoundsF.left
                )
            )
                .with(
                    ObjectAnimator.ofFloat(
                        expandedImageView,
                        View.Y,
                        startBoundsF.top,
                        finalBoundsF.top
                    )
                )
                .with(
                    ObjectAnimator.ofFloat(
                        expandedImageView,
                        View.SCALE_X,
                        startScale,
                        1f
                    )
                )
                .with(
                    ObjectAnimator.ofFloat(
                        expandedImageView,
                        View.SCALE_Y,
                        startScale,
                        1f
                    )
                )
            // The same duration and decelerate curve apply to all four animators, because they
            // play together.
            duration = shortAnimationDuration.toLong()
            interpolator = DecelerateInterpolator()
            // The listener receives the same bounds and start scale that the animators use.
            addListener(
                BaseFragmentZoomImageFromThumbAnimatorListener(
                    this@BaseFragment,
                    expandedImageView,
                    startBoundsF,
                    finalBoundsF,
                    startScale
                )
            )
            start()
        }

        // Handle clicks on the zoomed-in image.
        mAttacher = PhotoViewAttacher(expandedImageView)
        mAttacher!!.setOnClickListener(
            BaseFragmentZoomImageFromThumbClickListener(
                this,
                expandedImageView,
                startBoundsF,
                startScale,
                thumbView
            )
        )


    }

    /**
     * No-op by default; subclasses may override.
     */
    override fun selectedAxe(axeId: String) {
    }

    override fun selectedvaleurAxe(valeurId: String) {
    }

    override fun documentSended(code: Int, document: Document) {
    }

    override fun selectedDossier(dossier: Dossier) {


    }


    /**
     * Replaces the full list and pushes it to the screen. If the first document is still in the
     * outbox and the network is up, only that first document is handed to the upload manager.
     */
    override fun onDocumentsLoaded(documents: List<Document>) {
        hideProgress()
        dataSet = documents
        notifyChangeDataList(documents)

        if (documents.isNotEmpty() && documents[0].statut.equals("STATUT_BOITE_ENVOI") && Connectivity.isInternetAvailable(activity)) {

            GlobalInstances.documentManager.upLoadDocument(documents[0], documentLocalDataSource)

        }

    }

    /**
     * Only stores the document and hides the loaders; nothing on screen is repainted here.
     */
    override fun onDocumentLoaded(document: Document) {
        hideProgress()
        this.document = document
    }


    /**
     * Clears both the full list and the adapter, which makes the empty-list label appear.
     */
    override fun onDataNotAvailableDocument() {
        hideProgress()
        dataSet = ArrayList<Document>()
        notifyChangeDataList(ArrayList<Document>())
    }

    /**
     * A new document is uploaded only when the network is up, its status is outbox and pagePdf is
     * non-empty. The screen is refreshed in every case.
     */
    override fun documentAdded(document: Document) {
        if (Connectivity.isInternetAvailable(activity)) {
            if (document.statut.equals("STATUT_BOITE_ENVOI") && document.pagePdf.length>0) {
                GlobalInstances.documentManager.upLoadDocument(document, documentLocalDataSource)
            }
        }

        refreshUI()
    }

    override fun axeUpdated() {
    }

    /**
     * Releases the ButterKnife bindings made in initLayout before the view is torn down.
     */
    override fun onDestroyView() {
        unbinder?.unbind()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registration made in onCreateView so the data source no longer calls back
        // into this fragment.
        documentLocalDataSource.actioneerDocumentLocal.removeFromRegister(this)
    }
}
