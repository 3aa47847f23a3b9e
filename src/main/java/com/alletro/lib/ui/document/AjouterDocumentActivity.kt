/*
 * Lets the user build or edit a document (name, folder, nature, optional axis and axis value, and
 * a grid of page images), then save it as a draft or for sending. At startup the view model either
 * loads an existing document from the INTENT_DOCUMENT_ID extra or prepares empty data. LiveData
 * observers then push the document, the spinner lists, the loader and the axis visibility back
 * into the views. New pages come from the camera or the gallery and pass through
 * ImageCropActivity, with the bitmap handed over through ScannerConstants. Each cropped image is
 * written as JPEG to currentPhotoPath before it joins the page list, which starts with a
 * placeholder entry whose id is CAPTURECAMERA.
 */
package com.alletro.lib.ui.document

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager

import com.alletro.lib.R
import com.alletro.lib.data.entities.Axe
import com.alletro.lib.data.entities.AxeValeur
import com.alletro.lib.data.entities.Document
import com.alletro.lib.data.entities.Dossier
import com.alletro.lib.data.entities.Page
import com.alletro.lib.data.local.document.DocumentLocalDataSource
import com.alletro.lib.di.base.views.BaseActivity
import com.alletro.lib.ui.document.adapters.ListPagesAdapter
import com.alletro.lib.utils.Analytics
import com.alletro.lib.utils.CameraUtils
import com.alletro.lib.utils.DateUtils
import com.alletro.lib.utils.FileHelpers
import com.alletro.lib.utils.GlobalInstances
import com.alletro.lib.utils.PDFConfig
import com.alletro.lib.utils.PDFHelper
import com.alletro.lib.utils.scan.ImageCropActivity
import com.alletro.lib.utils.scan.helpers.ScannerConstants
import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeRecyclerView
import com.ernestoyaquello.dragdropswiperecyclerview.listener.OnItemDragListener
import com.google.firebase.crashlytics.internal.common.CommonUtils
import kotlinx.android.synthetic.main.activity_ajout.*

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class AjouterDocumentActivity : BaseActivity() {

    /**
     * Rebuilt on each list refresh; in initPages it holds a sorted copy of pages, so its dataSet
     * and pages are separate lists until the drag listener copies the order back.
     */
    protected lateinit var mAdapter: ListPagesAdapter
    /**
     * Placeholder until the updateDocumentLocal observer swaps in the document from the view
     * model; addDocument and the picker choices mutate this same object.
     */
    internal  var documentLocal: Document = Document("")
    protected lateinit var mList: DragDropSwipeRecyclerView
    /**
     * Set first by initPages with only the CAPTURECAMERA entry, so methods that read it before
     * initPages has run would throw.
     */
    internal lateinit var pages: MutableList<Page>
    /**
     * All four menus are created in initPopupMenus, each anchored to its spinner container.
     */
    internal  lateinit var menuNature: PopupMenu
    lateinit var menuDossier: PopupMenu
    lateinit var menuAxe: PopupMenu
    lateinit var menuValeur: PopupMenu

    internal lateinit var viewModel: AjouterDocumentViewModel

    /**
     * Set only in onCreate, when the intent carries INTENT_DOCUMENT_ID.
     */
    internal var isUpdateActivity = false


    /**
     * The axis spinner starts hidden in onCreate; only the view model's flag shows it.
     */
    private val isAxeVisibilityObserver = Observer<Boolean> { isVisible ->
        if (isVisible) {
            ajout_spinner_axe.visibility = View.VISIBLE
        } else {
            ajout_spinner_axe.visibility = View.GONE
        }
    }
    private val isAxeValeurVisibilityObserver = Observer<Boolean> { isVisible ->
        if (isVisible) {
            ajout_spinner_value_axe.visibility = View.VISIBLE
        } else {
            ajout_spinner_value_axe.visibility = View.GONE
        }
    }
    /**
     * Also refreshes the more icons and search icons, because updateVisibilityLoader recomputes
     * them on each call.
     */
    private val isViewLoadingObserver = Observer<Boolean> { isVisible ->
        updateVisibilityLoader(isVisible)
    }

    override fun getLayoutResId(): Int = R.layout.activity_ajout

    /**
     * viewModel is a lateinit set in initViewModels (called from initViews); it must already be
     * assigned before the calls below, or the access throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Analytics.trackScreen(this, TAG)
        viewModel.initDataSpinnerNature()
        ajout_spinner_value_axe.visibility = View.GONE
        ajout_spinner_axe.visibility = View.GONE
        // With a document id the screen edits an existing document, otherwise it starts a new one.
        if(intent.hasExtra("INTENT_DOCUMENT_ID")){
            isUpdateActivity = true
            viewModel.getDocumentById(intent.getStringExtra("INTENT_DOCUMENT_ID").toString())
        }else{
            viewModel.initDataForAllView()
        }
    }

    /**
     * Registers the view model with the dossier manager, and onDestroy removes it, so the two
     * calls must stay paired.
     */
    private fun initViewModels() {
        viewModel = appModule.provideAjouterDocumentViewModel(
            DocumentLocalDataSource.getInstance(
                GlobalInstances.getAppExecutors(), db.documentDao(), db.pageDao()
            ), this
        )
        viewModel.initAllDatasource(GlobalInstances.getAppExecutors(), db)
        GlobalInstances.getDossierManager().actioneerDossierManager.register(viewModel)
        viewModel.isViewLoading.observe(this, isViewLoadingObserver)
        viewModel.isAxeVisibilityObserver.observe(this, isAxeVisibilityObserver)
        viewModel.isAxeValeurVisibilityObserver.observe(this, isAxeValeurVisibilityObserver)
        viewModel.updateDocumentLocal.observe(this, updateDocumentLocal)
        viewModel.updateDataNatureSpinner.observe(this, updateDataNatureSpinner)
        viewModel.updateDataDossierSpinner.observe(this, updateDataDossierSpinner)
        viewModel.updateDataAxeSpinner.observe(this, updateDataAxeSpinner)
        viewModel.updateDataValeurSpinner.observe(this, updateDataValeurSpinner)
    }

    /**
     * Clears both the visible text and the document's axis; validateDocument treats empty text as
     * "no axis".
     */
    internal fun viderSpinnerAxe() {
        my_axe_spinner.setText("")
        documentLocal.axe = Axe("")
    }

    internal fun viderSpinnerValeurAxe() {
        my_valeur_spinner.setText("")
        documentLocal.valeurAxe = AxeValeur("")
    }

    /**
     * Copies every field of the incoming document into its widget and then rebuilds the page grid
     * from the current pages.
     */
    private val updateDocumentLocal = Observer<Document> (fun(
        document: Document
    ) {
        // the same document again (after a choice): the name typed meanwhile stays
        if (document !== documentLocal) my_input_nom!!.setText(document.titre)
        documentLocal = document
        my_dossier_spinner.setText(document.dossier.nom)
        my_axe_spinner.setText(document.axe.intitule)
        my_valeur_spinner.setText(document.valeurAxe.intitule)
        my_nature_spinner.setText(documentLocal.nature)
        text_scan_error.text = documentLocal.msgError
        notifyListPagesDataSetChanged()
    })

    private fun initPopupMenus() {
        menuDossier = PopupMenu(this, ajout_spinner_dossier)
        menuNature = PopupMenu(this, ajout_spinner_nature)
        menuAxe = PopupMenu(this, ajout_spinner_axe)
        menuValeur = PopupMenu(this, ajout_spinner_value_axe)
    }

    /**
     * ini All Views
     */
    override fun initViews(savedInstanceState: Bundle?) {
        // Must run before updateVisibilityLoader, which reads viewModel for the icon visibility.
        initViewModels()
        updateVisibilityLoader(true)
        initPopupMenus()
        setHintForAllSpinners()
        // mList has to be bound before initPages, which configures it.
        mList = findViewById(R.id.listPages)
        initPages()
        mList.orientation?.removeSwipeDirectionFlag(DragDropSwipeRecyclerView.ListOrientation.DirectionFlag.LEFT)

        // addDocument runs when the button is pressed, so the title and date are captured then,
        // not when the dialog is answered.
        imgBack.setOnClickListener { showMessageBackConfirmation(
            addDocument()
        ) }
        imgValidate.setOnClickListener { showMessageConfirmation(
            addDocument()
        ) }
    }

    override fun onBackPressed() {
        showMessageBackConfirmation(
            addDocument()
        )
    }

    /**
     * Rebuilds the grid: 3 columns, swipe turned off in both directions, and a fresh adapter over
     * a copy of pages ordered by AjouterDocumentActivityInitPagesRangeComparator.
     */
    fun initPages() {
        mList.setOrientation(DragDropSwipeRecyclerView.ListOrientation.GRID_LIST_WITH_HORIZONTAL_SWIPING)
        (mList.orientation)?.removeSwipeDirectionFlag(DragDropSwipeRecyclerView.ListOrientation.DirectionFlag.LEFT)
        (mList.orientation)?.removeSwipeDirectionFlag(DragDropSwipeRecyclerView.ListOrientation.DirectionFlag.RIGHT)
        mList.setNumOfColumnsPerRowInGridList(3)
        mList.setDragListener(onItemDragListener)
        mList.setLayoutManager(GridLayoutManager(GlobalInstances.getActivity(), 3))
        val dummyItem = Page()
        // The capture placeholder gets range 1000, outside the 0-based ranges given to real pages.
        dummyItem.range = 1000
        dummyItem.id="CAPTURECAMERA"
        // The placeholder is used only on the first call; later calls keep the existing pages.
        if (!this::pages.isInitialized) {
            pages = listOf(dummyItem).toMutableList()
        }
        mAdapter = ListPagesAdapter(this, pages.sortedWith(AjouterDocumentActivityInitPagesRangeComparator()).toMutableList())
        mList.setAdapter(mAdapter)


    }

    /**
     * Keeps pages in step with the order the user drags pages into.
     */
    private val onItemDragListener = (object: OnItemDragListener<Page>{

        override fun onItemDragged(
            previousPosition: Int,
            newPosition: Int,
            item: Page
        ) {

        }

        override fun onItemDropped(initialPosition: Int, finalPosition: Int, item: Page) {
            // A drop on the last slot, index 3 with three real pages plus the placeholder,
            // rebuilds from pages and does not copy the adapter's new order.
            if(finalPosition==pages.size-1){
                initPages()
            }
            else{
                // Gives real pages consecutive ranges in on-screen order, skipping the
                // placeholder. With order A, placeholder, B, the ranges are A=0 and B=1, and the
                // placeholder keeps 1000.
                var currentRange = 0
                (mList.adapter?.dataSet as MutableList<*>).forEach { o ->
                    val page = o as Page
                    if (page.id!="CAPTURECAMERA") {
                        page.range = currentRange
                        currentRange = currentRange.inc()
                    }
                }
                // From here pages and the adapter share one list until the next initPages.
                pages = mList.adapter?.dataSet as MutableList<Page>
            }
        }

    })

    private fun setHintForAllSpinners() {
        my_input_nom.hint=getString(R.string.nom_document_hint)
        my_dossier_spinner_text.hint=getString(R.string.nom_dossier_hint2)
        my_axe_spinner.hint=getString(R.string.axe_hint2)
        my_valeur_spinner.hint=getString(R.string.axe_valeur_hint2)
    }

    /**
     * Fills title, creation time and current username into documentLocal and returns that same
     * object, not a copy.
     */
    private fun addDocument(): Document {
        documentLocal.titre = (my_input_nom.text).toString()
        documentLocal.date_creation = DateUtils.currentTimeToLong().toString()
        documentLocal.username = GlobalInstances.getUser().username
        return documentLocal
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        // A grant for 2457 or 2459 re-runs the matching CameraUtils check; a denial for those
        // codes does nothing further, and other codes go to super.
        when (requestCode) {
            2457 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CameraUtils.checkCameraPermission(this)
            }
            2459 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CameraUtils.checkExternalPermission(this)
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(
            requestCode,
            resultCode,
            data
        )
        // Any cancelled or failed result deletes the file at currentPhotoPath, so an aborted
        // capture leaves no file behind.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // 2457 is the camera result; decoding errors from bitmapFromCamera are caught here
                // and shown as an image error.
                2457 -> try {
                    openCropActivity(bitmapFromCamera)

                } catch (e: Exception) {
                    showMessageError(getString(R.string.imageError))

                }
                // 2461 is the code openCropActivity starts ImageCropActivity with; the cropped
                // bitmap comes back through ScannerConstants, not the intent.
                2461 -> {
                    val bt = ScannerConstants.getSelectedImageBitmap()
                    if (bt!=null) {
                        val page = Page()
                        // Overwrites currentPhotoPath with the cropped image at JPEG quality 100,
                        // so the page's link points to the cropped version.
                        FileOutputStream(currentPhotoPath).use {
                            bt.compress(
                                Bitmap.CompressFormat.JPEG,
                                100,
                                it
                            )
                        }
                        // pages.size counts the placeholder, so with two real pages plus the
                        // placeholder the new page gets range 3; the next drag renumbers ranges.
                        page.range = pages.size
                        page.link = currentPhotoPath
                        pages.add(page)
                    }
                    // Runs even when no bitmap came back, so the grid is rebuilt in both cases.
                    initPages()
                }
                2456 -> ajoutPageFromGalerieRequest(data)
            }
        } else {
            removeCurrentPhotoPath()
        }
    }

    /**
     * Reads the photo at currentPhotoPath through a file: URI, using MediaStore below Android Q
     * and ImageDecoder from Q on. Returns null only when contentResolver is null; decode failures
     * throw.
     */
    @get:Throws(IOException::class)
    private val bitmapFromCamera: Bitmap?
        get() {
            var cameraBitmap: Bitmap? = null
            val uri =
                Uri.parse("file:" + currentPhotoPath)
            if (contentResolver != null) {
                cameraBitmap = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    MediaStore.Images.Media.getBitmap(
                        contentResolver,
                        uri
                    )
                } else {
                    val source = ImageDecoder.createSource(
                        contentResolver,
                        uri
                    )
                    ImageDecoder.decodeBitmap(source)
                }
            }
            return cameraBitmap
        }

    /**
     * Decodes the picked gallery image and sends it to cropping. Missing intent data or any
     * exception deletes the file at currentPhotoPath, and a null uri reaches openCropActivity as
     * null, which shows the image error.
     */
    private fun ajoutPageFromGalerieRequest(data: Intent?) {
        if (data != null) {
            try {
                var imageBitmap: Bitmap? = null
                val uri = data.data
                if (uri != null) {
                    imageBitmap =
                        contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                }
                openCropActivity(imageBitmap)
            } catch (exp: Exception) {
                Log.e(
                    TAG,
                    exp.message.toString()
                )
                removeCurrentPhotoPath()
            }
        } else {
            removeCurrentPhotoPath()
        }
    }

    fun byteArrayToBitmap(data: ByteArray): Bitmap {
        return BitmapFactory.decodeByteArray(data, 0, data.size)
    }

    /**
     * Scales the second PDFHelper.tobytes argument by how far the 100-level encoding exceeds
     * PDFConfig.MAX_WEIGHT_BYTES_IMAGE. For example, an encoding of twice the limit gives ratio
     * 50.0, so the bitmap is re-encoded at 50 and decoded again. At or under the limit the ratio
     * is at least 100 and the original is returned.
     */
    private fun resizeBitmap(bitmap: Bitmap): Bitmap {
        val byteSize = PDFHelper.tobytes(bitmap, 100).size

        val ratioWightImage =
            PDFConfig.MAX_WEIGHT_BYTES_IMAGE / byteSize.toFloat() * 100
        return if (ratioWightImage < 100.0f) {
            val bytearray: ByteArray = PDFHelper.tobytes(bitmap, ratioWightImage.toInt())
            byteArrayToBitmap(bytearray)
        } else {
            bitmap
        }
    }

    /**
     * The bitmap is passed through ScannerConstants' static slot rather than intent extras, and
     * the onActivityResult branch for 2461 reads it back.
     */
    private fun openCropActivity(bitmap: Bitmap?) {
        if (bitmap!=null) {

            ScannerConstants.setSelectedImageBitmap(
                resizeBitmap(
                    bitmap
                )
            )
            val intent =
                Intent(this, ImageCropActivity::class.java)
            startActivityForResult(
                intent,
                2461
            )
        } else {
            showMessageError(getString(R.string.imageError))
        }
    }

    /**
     * Deletes only when the path is non-empty and names a regular file.
     */
    private fun removeCurrentPhotoPath() {
        try {
            if (currentPhotoPath.isNotEmpty()) {
                val file = File(currentPhotoPath)
                if (file.isFile) {
                    file.delete()
                }
            }
        } catch (e: IOException) {
            Log.e(TAG, e.message.toString())
        }
    }


    /**
     * The oui button (neutral) saves with status STATUT_BOITE_ENVOI only after validateDocument
     * passes all checks. The non button (positive) saves as STATUT_BROUILLON and only requires a
     * folder name in the field. If GlobalInstances.getActivity() is null, no dialog is built or
     * shown.
     */
    private fun showMessageConfirmation(document: Document) {
        val activity: AppCompatActivity? = GlobalInstances.getActivity()
        var alertBuilder: AlertDialog.Builder? =null
        if (activity != null) {
            alertBuilder = AlertDialog.Builder(
                activity,
                R.style.StackedAlertDialogStyle
            )
        }
        alertBuilder
            ?.setMessage(getString(R.string.envoyer_msg_confirmation))
            ?.setCancelable(false)
            ?.setNeutralButton(getString(R.string._action_oui)) { di, i ->
                di.dismiss()
                if(validateDocument()) {
                    document.statut = "STATUT_BOITE_ENVOI"
                    viewModel.finalSave(document, pages)
                }
            }
            ?.setPositiveButton(getString(R.string._action_non)) { di, i ->
                di.dismiss()
                if (my_dossier_spinner.text.toString().isEmpty()) {
                    showMessageError(getString(R.string.error_aucun_dossier))
                } else {
                    document.statut = "STATUT_BROUILLON"
                    viewModel.finalSave(document, pages)
                }
            }
        alertBuilder?.create()?.show()
    }


    /**
     * Oui leads to the save dialog. Non deletes the files of the current pages and of pages
     * removed earlier, then closes the screen without saving.
     */
    private fun showMessageBackConfirmation(
        document: Document
    ) {
        val activity: AppCompatActivity? = GlobalInstances.getActivity()
        var alertBuilder: AlertDialog.Builder? =null
        if (activity != null) {
            alertBuilder = AlertDialog.Builder(
                activity,
                R.style.StackedAlertDialogStyle
            )
        }
        alertBuilder
            ?.setMessage(getString(R.string.back_msg_confirmation))
            ?.setCancelable(false)
            ?.setNeutralButton(getString(R.string._action_oui)) { di, i ->
                di.dismiss()
                showMessageConfirmation(document)
            }
            ?.setPositiveButton(getString(R.string._action_non)) { di, i ->
                di.dismiss()
                FileHelpers.removeFiles(pages.map {
                    it.link
                })
                FileHelpers.removeFiles(viewModel.dataSetDeletedPage.map {
                    it.link
                })
                finish()
            }
        alertBuilder?.create()?.show()
    }


    /**
     * Loaded pages go first and any existing CAPTURECAMERA entries are kept after them; pages must
     * already be initialized here.
     */
    fun onPageListLoaded(pageList: MutableList<Page>) {
        pages = (pageList + pages.filter { it.id == "CAPTURECAMERA" }).toMutableList()
        initPages()
    }

    override fun onBackStackChanged() {
    }

    /**
     * Checks run in order and only the first failure is shown. More than one entry is required
     * because the capture placeholder counts in pages.size. Axis and axis value are optional, but
     * text in their field with no matching id fails.
     */
    private fun validateDocument(): Boolean {
        if (pages.size<=1) {
            showMessageError(getString(R.string.error_aucune_page))
            return false
        }
        if (my_dossier_spinner.text.toString().isEmpty() || documentLocal.dossier.id.isEmpty()) {
            showMessageError(getString(R.string.error_aucun_dossier))
            return false
        }else if(my_input_nom.text.toString().isEmpty()){
            showMessageError(getString(R.string.error_aucun_nom))
            return false
        }else if(documentLocal.nature.isEmpty()){
            showMessageError(getString(R.string.error_aucune_nature))
            return false
        }else if(my_axe_spinner.text.toString().isNotEmpty() && documentLocal.axe.id.isEmpty()){
            showMessageError(getString(R.string.error_aucun_axe))
            return false
        }
        else if(my_valeur_spinner.text.toString().isNotEmpty() && documentLocal.valeurAxe.id.isEmpty()){
            showMessageError(getString(R.string.error_aucun_axevaleur))
            return false
        }
        return true
    }

    private fun showMessageError(message: String) {
        val activity: AppCompatActivity? = GlobalInstances.getActivity()
        var alertBuilder: AlertDialog.Builder? =null
        if (activity != null) {
            alertBuilder = AlertDialog.Builder(
                activity,
                R.style.StackedAlertDialogStyle
            )
        }
        alertBuilder
            ?.setMessage(message)
            ?.setCancelable(false)
            ?.setPositiveButton(getString(android.R.string.ok), AjouterDocumentActivityShowMessageErrorClosure)
        alertBuilder?.create()?.show()
    }


    /**
     * Records the removed page in dataSetDeletedPage so its file can be deleted if the user leaves
     * without saving, then drops every entry with the same id.
     */
    fun notifyListPagesDataSetChanged(item: Page) {
        if (this::pages.isInitialized) {
            viewModel.dataSetDeletedPage.add(item)
            pages = pages.filter { it.id != item.id }
                .sortedWith(AjouterDocumentActivityNotifyListPagesDataSetChangedRangeComparator()).toMutableList()
            this.notifyListPagesDataSetChanged()
        }
    }

    /**
     * Installs a new adapter over pages itself, not a sorted copy as initPages does.
     */
    private fun notifyListPagesDataSetChanged() {
        if (this::pages.isInitialized) {
            mAdapter = ListPagesAdapter(this, pages)
            mList.setAdapter(mAdapter)
            (mList.adapter as ListPagesAdapter).notifyDataSetChanged()
        }
    }


    /**
     * The spinner observers are built by separate closure classes that receive this activity.
     */
    private val updateDataDossierSpinner: Observer<List<Dossier>> = AjouterDocumentActivityUpdateDataDossierSpinnerClosure(this)

    private val updateDataAxeSpinner: Observer<List<Axe>> = AjouterDocumentActivityUpdateDataAxeSpinnerClosure(this)

    private val updateDataValeurSpinner: Observer<List<AxeValeur>> = AjouterDocumentActivityUpdateDataValeurSpinnerClosure(this)


    private val updateDataNatureSpinner: Observer<List<String>> = AjouterDocumentActivityUpdateDataNatureSpinnerClosure(this)

    internal fun updateVisibilityLoader(isVisible: Boolean) {
        if (isVisible) {
            ajout_progresseAjoutActivity.visibility = View.VISIBLE
        } else {
            ajout_progresseAjoutActivity.visibility = View.GONE
        }
        updateVisibilityIcMores()
        updateVisibilitySearchs()
    }

    /**
     * Each more icon is hidden when viewModel.isNotShowPopup returns true for its key, and shown
     * otherwise.
     */
    private fun updateVisibilityIcMores() {
        if (viewModel.isNotShowPopup(
                "DOSSIER_KEY"
            )) {
            ic_more_dossier.visibility = View.GONE
        }else{
            ic_more_dossier.visibility = View.VISIBLE
        }
        if (viewModel.isNotShowPopup(
                "AXE_KEY"
            )) {
            ic_more_axe.visibility = View.GONE
        }else{
            ic_more_axe.visibility = View.VISIBLE
        }
        if (viewModel.isNotShowPopup(
                "AXE_VALEUR_KEY"
            )) {
            ic_more_valeur.visibility = View.GONE
        }else{
            ic_more_valeur.visibility = View.VISIBLE
        }

    }

    /**
     * Search icons appear only past 10 entries: 11 axes shows the icon and sets the divider's
     * right margin to 50, while exactly 10 hides it and sets the margin to 2 (values in pixels).
     */
    private fun updateVisibilitySearchs() {
        if (viewModel.mAxeList.size > 10) {
            ic_search_axe.visibility = View.VISIBLE
            updateMarginRightDivider(divider_axe, 50)
        } else {
            ic_search_axe.visibility = View.GONE
            updateMarginRightDivider(divider_axe, 2)
        }
        if (viewModel.mValeurList.size > 10) {
            ic_search_valeur.visibility = View.VISIBLE
            updateMarginRightDivider(divider_valeur, 50)
        } else {
            updateMarginRightDivider(divider_valeur, 2)
            ic_search_valeur.visibility = View.GONE
        }
    }

    private fun updateMarginRightDivider(divider: View, margin: Int) {
        val params: ViewGroup.MarginLayoutParams =
            divider.layoutParams as ViewGroup.MarginLayoutParams
        params.rightMargin = margin
        divider.layoutParams = params
    }

    /**
     * Hides the keyboard first so it does not cover the nature menu.
     */
    internal fun displayListNature() {
        CommonUtils.hideKeyboard(this, my_nature_spinner_btn)
        menuNature.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        GlobalInstances.getDossierManager().actioneerDossierManager.removeFromRegister(
            viewModel
        )
    }
}
