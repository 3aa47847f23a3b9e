/*
 * Backs the screen that creates or edits a document. It loads folders (dossiers), axes and axis
 * values from local data sources, keeps the user's choices on viewModelDocumentLocal, and pushes
 * state to the activity through LiveData. The class passes itself as the callback to every data
 * source, so each load answers in one of the override methods below. The loads form a chain:
 * folder list, then folder sync, then axes, then axis values. Along the way the loading and
 * visibility flags are set and cleared. initAllDatasource must run before any load or save, and
 * finalSave writes pages and the document and then closes the screen.
 */
package com.alletro.lib.ui.document

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.alletro.lib.R
import com.alletro.lib.data.AppDatabase
import com.alletro.lib.data.AppExecutors
import com.alletro.lib.data.entities.Axe
import com.alletro.lib.data.entities.AxeValeur
import com.alletro.lib.data.entities.Document
import com.alletro.lib.data.entities.Dossier
import com.alletro.lib.data.entities.Page
import com.alletro.lib.data.entities.SearchItem
import com.alletro.lib.data.local.axe.AxeLocalDataSource
import com.alletro.lib.data.local.axevaleur.AxeValeurLocalDataSource
import com.alletro.lib.data.local.document.DocumentLocalDataSource
import com.alletro.lib.data.local.dossier.DossierLocalDataSource
import com.alletro.lib.data.local.page.PageLocalDataSource
import com.alletro.lib.data.repository.axe.AxeDataSource
import com.alletro.lib.data.repository.axevaleur.AxeValeurDataSource
import com.alletro.lib.data.repository.document.DocumentDataSource
import com.alletro.lib.data.repository.dossier.DossierDataSource
import com.alletro.lib.data.repository.page.PageDataSource
import com.alletro.lib.di.base.observer.DocumentObserver
import com.alletro.lib.di.components.AppModule
import com.alletro.lib.utils.FileHelpers
import com.alletro.lib.utils.GlobalInstances
import com.alletro.lib.utils.PDFHelper
import com.alletro.lib.utils.PreferencesHelper
import com.google.firebase.crashlytics.internal.common.CommonUtils

/**
 * Holds a direct reference to the activity. It uses it for strings, the isUpdateActivity flag, the
 * database, popup menus, starting the search screen and finishing.
 */
class AjouterDocumentViewModel internal constructor(
    private val documentLocalDataSource: DocumentLocalDataSource,
    private val activity: AjouterDocumentActivity
) :
    ViewModel(),
    DocumentDataSource.LoadDocumentsCallback,
    DossierDataSource.LoadDossiersCallback,
    AxeDataSource.LoadAxesCallback,
    AxeValeurDataSource.LoadAxeValeursCallback,
    PageDataSource.LoadPagesCallback,
    DocumentObserver {

    /**
     * These four sources are assigned only in initAllDatasource. Calling a spinner load,
     * onDocumentLoaded or finalSave before it throws UninitializedPropertyAccessException.
     */
    private lateinit var pageLocalDataSource: PageLocalDataSource
    private lateinit var dossierLocalDataSource: DossierLocalDataSource
    private lateinit var axeLocalDataSource: AxeLocalDataSource
    private lateinit var axeValeurLocalDataSource: AxeValeurLocalDataSource
    private val TAG: String? = javaClass.simpleName
    /**
     * A per-user counter, read once at construction with a default of "0". It builds the default
     * title and is written back, plus one, in onDossiersLoaded. This field itself is never updated
     * afterwards.
     */
    private var documentNameNumber: String? = PreferencesHelper.getPreference("DOCUMENT_NAME_NUMBER_KEY" + GlobalInstances.user.username, "0")
    /**
     * The last list each source returned. A new load replaces it wholesale, and a no-data callback
     * empties it. isNotShowPopup, the display methods and openSearchableActivity build their
     * choices from these lists.
     */
    private var mDossierList: List<Dossier> = mutableListOf()
    private var mNatureList: List<String> = mutableListOf()
    /**
     * selectedAxe looks ids up here. An id that is absent, or an empty list, makes the selection a
     * no-op.
     */
    internal var mAxeList: List<Axe> = mutableListOf()
    internal var mValeurList: List<AxeValeur> = mutableListOf()

    /**
     * Tells the activity whether to show the axis row. The next flag does the same for the axis
     * value row.
     */
    private val _isAxeVisibilityObserver = MutableLiveData<Boolean>()
    val isAxeVisibilityObserver: LiveData<Boolean> = _isAxeVisibilityObserver

    private val _isAxeValeurVisibilityObserver = MutableLiveData<Boolean>()
    val isAxeValeurVisibilityObserver: LiveData<Boolean> = _isAxeValeurVisibilityObserver

    /**
     * Set to true when a folder is applied in updateDossierAndSyncroAxeAndValeur. Set back to
     * false at the end points of the load chain or when data is missing.
     */
    private val _isViewLoading = MutableLiveData<Boolean>()
    val isViewLoading: LiveData<Boolean> = _isViewLoading

    /**
     * Always posts the same mutable viewModelDocumentLocal instance after it changes, so observers
     * read its current fields.
     */
    private val _updateDocumentLocal = MutableLiveData<Document>()
    val updateDocumentLocal: LiveData<Document> = _updateDocumentLocal

    private val _updateDataNatureSpinner = MutableLiveData<List<String>>()
    val updateDataNatureSpinner: LiveData<List<String>> = _updateDataNatureSpinner

    private val _updateDataDossierSpinner = MutableLiveData<List<Dossier>>()
    val updateDataDossierSpinner: LiveData<List<Dossier>> = _updateDataDossierSpinner

    private val _updateDataAxeSpinner = MutableLiveData<List<Axe>>()
    val updateDataAxeSpinner: LiveData<List<Axe>> = _updateDataAxeSpinner

    private val _updateDataValeurSpinner = MutableLiveData<List<AxeValeur>>()
    val updateDataValeurSpinner: LiveData<List<AxeValeur>> = _updateDataValeurSpinner


    /**
     * Pages the user removed. finalSave deletes their rows and their files by link.
     */
    internal var dataSetDeletedPage: MutableList<Page> = mutableListOf()
    /**
     * The working document that every selection writes into. onDocumentLoaded replaces it with the
     * stored one when editing.
     */
    internal var viewModelDocumentLocal: Document = Document("")

    init {
        // The default title comes from the nom_value string resource filled with the counter. For
        // example, a counter of "3" gives the title for number 3.
        viewModelDocumentLocal.titre = activity.getString(R.string.nom_value, documentNameNumber.toString())
    }

    fun getDocumentById(id: String) {
        // The result arrives asynchronously in onDocumentLoaded, or in onDataNotAvailableDocument
        // when nothing matches.
        documentLocalDataSource.getDocumentsById(this, id)
    }

    fun initAllDatasource(appExecutors: AppExecutors, db: AppDatabase) {
        // Every source is built from the same executors and database, so they share one store.
        val module = AppModule()
        pageLocalDataSource = module.providePageLocalDataSource(appExecutors, db)
        dossierLocalDataSource = module.provideDossierLocalDataSource(appExecutors, db)
        axeLocalDataSource = module.provideAxeLocalDataSource(appExecutors, db)
        axeValeurLocalDataSource = module.provideAxeValeurLocalDataSource(appExecutors, db)
    }

    /**
     * save document inside room,comute pdf if necessary and remove old pages if necessary
     * @param document current document
     * @param dataSet list on pages
     */
    fun finalSave(document: Document, dataSet: MutableList<Page>) {
        // Any earlier error message is cleared before the document is saved again.
        document.msgError = ""
        // injectingId sets documentId on the same Page objects held in dataSetDeletedPage, then
        // filters a new list for deletion. The files are removed afterwards, using every link in
        // the deleted set.
        if (dataSetDeletedPage.isNotEmpty()) {
            pageLocalDataSource.deletePageList(injectingId(document.id, dataSetDeletedPage.toMutableList()))
            FileHelpers.removeFiles(dataSetDeletedPage.map { it.link })
        }
        // Only more than one entry counts as having pages. With zero or one entry, the pages are
        // not saved and defaultImage is set to empty.
        if (dataSet.size > 1) {
            // The thumbnail is the link of the first page after sorting with the range comparator.
            document.defaultImage = dataSet.sortedWith(AjouterDocumentViewModelFinalSaveRangeComparator())[0].link
            pageLocalDataSource.savePageList(injectingId(document.id, dataSet))
            // A PDF is generated only when the status is STATUT_BOITE_ENVOI, and only after the
            // page list has been queued for saving.
            if (document.statut == "STATUT_BOITE_ENVOI") {
                document.pagePdf = GlobalInstances.activity?.let { PDFHelper.generatePdfFromPages(document, dataSet, it) }.toString()
            }
        } else {
            document.defaultImage = ""
        }
        PreferencesHelper.setPreference("DOCUMENT_NAME_KEY" + GlobalInstances.user.username, document.dossier.toString())
        documentLocalDataSource.saveDocument(document)

        // The activity closes right after the saves are handed to the data sources.
        activity.finish()
    }

    override fun onDocumentsLoaded(documents: List<Document>) {

    }

    /**
     * No stored document was found, so only the loading indicator is stopped.
     */
    override fun onDataNotAvailableDocument() {
        _isViewLoading.postValue(false)
    }

    /**
     * Makes the stored document the working one, then requests its pages and the folder list. If
     * it has an axis title, it shows the axis row, loads axes and values, and shows the value row
     * only when a value title exists. Otherwise loading ends here.
     */
    override fun onDocumentLoaded(document: Document) {
        viewModelDocumentLocal = document
        pageLocalDataSource.getPageListByDocumentId(this, document.id)
        initDataSpinnerDossier()
        if (document.axe.intitule.isNotEmpty()) {
            initDataSpinnerAxe(document.dossier.id)
            _isAxeVisibilityObserver.postValue(true)
            if (document.valeurAxe.intitule.isNotEmpty()) _isAxeValeurVisibilityObserver.postValue(true) else _isAxeValeurVisibilityObserver.postValue(
                false
            )
            initDataSpinnerAxeValeur(document.axe.id, document.dossier.id)
        } else {
            _isViewLoading.postValue(false)
        }
        _updateDocumentLocal.postValue(document)
    }

    fun initDataForAllView() {
        initDataSpinnerDossier()
        initDataSpinnerNature()
    }

    /**
     * Every call resets the nature to "Achat - Facture", the first of the three fixed choices, and
     * posts it with the list.
     */
    fun initDataSpinnerNature() {
        viewModelDocumentLocal.nature = "Achat - Facture"
        val list = listOf("Achat - Facture", "Vente - Facture", "Autre pièce comptable")
        mNatureList = list
        _updateDataNatureSpinner.postValue(list)
        _updateDocumentLocal.postValue(viewModelDocumentLocal)
    }

    /**
     * The pages go straight to the activity as a mutable copy of the list.
     */
    override fun onPageListLoaded(pageList: List<Page>) {
        activity.onPageListLoaded(pageList.toMutableList())
    }

    override fun onDataNotAvailablePage() {

    }

    override fun documentAdded(document: Document) {

    }

    override fun documentSended(code: Int, document: Document) {

    }

    /**
     * Reloads axes for the current folder. The answer comes back in onAxesLoaded or
     * onDataNotAvailableAxe.
     */
    override fun axeUpdated() {
        initDataSpinnerAxe(viewModelDocumentLocal.dossier.id)

    }

    /**
     * Choosing a folder clears the axis and value, because both belong to a folder, and hides
     * their rows. It also refreshes the folder list and syncs axes for the new folder.
     */
    override fun selectedDossier(dossier: Dossier) {
        initDataSpinnerDossier()
        viewModelDocumentLocal.dossier = dossier
        viewModelDocumentLocal.axe = Axe("")
        viewModelDocumentLocal.valeurAxe = AxeValeur("")
        _isAxeVisibilityObserver.postValue(false)
        _isAxeValeurVisibilityObserver.postValue(false)
        GlobalInstances.dossierManager.syncroAxe(viewModelDocumentLocal.dossier, activity.db)
        _updateDocumentLocal.postValue(viewModelDocumentLocal)
    }

    override fun selectedAxe(axeId: String) {
        // "ID_AUCUN" is the "none" entry that openSearchableActivity prepends for axes. It clears
        // both the axis and its value.
        if (axeId == "ID_AUCUN") {
            viewModelDocumentLocal.axe = Axe("")
            viewModelDocumentLocal.valeurAxe = AxeValeur("")
            _isAxeValeurVisibilityObserver.postValue(false)
            _isViewLoading.postValue(false)
            _updateDocumentLocal.postValue(viewModelDocumentLocal)
        } else {
            if (mAxeList.isNotEmpty()) {
                val axeList: List<Axe> = mAxeList.filter { it.id == axeId }
                if (axeList.isNotEmpty()) {
                    viewModelDocumentLocal.axe = axeList[0]
                    viewModelDocumentLocal.valeurAxe = AxeValeur("")
                    _isAxeValeurVisibilityObserver.postValue(true)
                    _updateDocumentLocal.postValue(viewModelDocumentLocal)
                    // After a real axis is chosen, its values are requested. onAxeValeursLoaded or
                    // onDataNotAvailableAxeValeur then ends loading.
                    initDataSpinnerAxeValeur(viewModelDocumentLocal.axe.id, viewModelDocumentLocal.dossier.id)
                }
            }
        }
    }

    override fun selectedvaleurAxe(valeurId: String) {
        // The same "none" id clears only the value and keeps the axis.
        if (valeurId == "ID_AUCUN") {
            viewModelDocumentLocal.valeurAxe = AxeValeur("")
            _updateDocumentLocal.postValue(viewModelDocumentLocal)
        } else {
            if (mValeurList.isNotEmpty()) {
                val valeurList: List<AxeValeur> = mValeurList.filter { it.id == valeurId }
                if (valeurList.isNotEmpty()) {
                    viewModelDocumentLocal.valeurAxe = valeurList[0]
                    _isAxeValeurVisibilityObserver.postValue(true)
                    _updateDocumentLocal.postValue(viewModelDocumentLocal)
                }
            }
        }
        // Loading is cleared on every path, even when the id was not found.
        _isViewLoading.postValue(false)
    }

    /**
     * this method is inject doc id in page
     */
    private fun injectingId(documentId: String, dataSetLocal: MutableList<Page>): MutableList<Page> {
        // Stamps documentId on every page, including the camera placeholder, then returns a new
        // list without it. For example, pages A, CAPTURECAMERA and B give a returned list of A and
        // B, all three carrying the id.
        dataSetLocal.forEach { it.documentId = documentId }
        return dataSetLocal.filter { it.id != "CAPTURECAMERA" }.toMutableList()
    }

    /**
     * this method is used for get the existing items of the spinner from the local storage.
     */
    private fun initDataSpinnerDossier() {
        // The answer arrives in onDossiersLoaded or onDataNotAvailableDossier.
        dossierLocalDataSource.getDossierByUsername(this, GlobalInstances.user.username)
    }

    /**
     * this method is used for get the existing items of the spinner from the local storage.
     */
    private fun initDataSpinnerAxe(dossierId: String) {
        // The answer arrives in onAxesLoaded or onDataNotAvailableAxe.
        axeLocalDataSource.getAxeByDossierId(this, dossierId)
    }

    /**
     * this method is used for get the existing items of the spinner from the local storage.
     */
    internal fun initDataSpinnerAxeValeur(axeId: String, dossierId: String) {
        // The answer arrives in onAxeValeursLoaded or onDataNotAvailableAxeValeur. An empty axis
        // id is passed through unchanged.
        axeValeurLocalDataSource.getAxeValeurByAxeDossierIds(this, axeId, dossierId)
    }

    override fun onDossiersLoaded(dossiers: List<Dossier>) {
        // For a new document, each folder load writes the counter plus one. Because
        // documentNameNumber is never updated, a counter of "3" writes "4" on every load. A single
        // folder is applied directly, and otherwise the last saved folder is restored.
        if (!activity.isUpdateActivity) {
            PreferencesHelper.setPreference("DOCUMENT_NAME_NUMBER_KEY" + GlobalInstances.user.username, ((documentNameNumber?.toInt() ?: 0) + 1).toString())
            when {
                dossiers.size == 1 -> updateDossierAndSyncroAxeAndValeur(dossiers[0])
                else -> initaialDossierFromLocalStorage(dossiers)
            }
        } else {
            // When editing, the document's own folder is kept and its axes are synced again.
            updateDossierAndSyncroAxeAndValeur(viewModelDocumentLocal.dossier)
        }
        // The axis row is shown on every folder load. Later axis callbacks hide it again if there
        // are no axes.
        _isAxeVisibilityObserver.postValue(true)
        mDossierList = dossiers
        _updateDataDossierSpinner.postValue(dossiers)
    }

    private fun updateDossierAndSyncroAxeAndValeur(dossier: Dossier) {
        // Loading stays true until a later axis or value callback posts false.
        _isViewLoading.postValue(true)
        viewModelDocumentLocal.dossier = dossier
        _updateDocumentLocal.postValue(viewModelDocumentLocal)
        // Syncs the folder's axes using the activity's database.
        GlobalInstances.dossierManager.syncroAxe(dossier, activity.db)
    }

    /**
     * get and init the last user dossier before was saved in pref
     */
    private fun initaialDossierFromLocalStorage(dossiers: List<Dossier>) {
        // Does nothing if a folder is already set. An empty preference falls back to the first
        // folder. A stored folder whose parsed id is empty clears folder, axis and value, and ends
        // loading.
        val jsonDossier = PreferencesHelper.getPreference("DOCUMENT_NAME_KEY" + GlobalInstances.user.username, "")
        if (jsonDossier != null) {
            if (viewModelDocumentLocal.dossier.id.isEmpty()) {
                if (jsonDossier.isNotEmpty()) {
                    val dossierLocal = Dossier("").toDossier(jsonDossier)
                    if (dossierLocal.id.isNotEmpty()) {
                        updateDossierAndSyncroAxeAndValeur(dossierLocal)
                    } else {
                        viewModelDocumentLocal.dossier = Dossier("")
                        viewModelDocumentLocal.axe = Axe("")
                        viewModelDocumentLocal.valeurAxe = AxeValeur("")
                        _updateDocumentLocal.postValue(viewModelDocumentLocal)
                        _isAxeValeurVisibilityObserver.postValue(false)
                        _isAxeVisibilityObserver.postValue(false)
                        _isViewLoading.postValue(false)
                    }
                } else {
                    updateDossierAndSyncroAxeAndValeur(dossiers[0])
                }
            }
        }
    }

    override fun onDataNotAvailableDossier() {
        // No folders were found, so the list is cleared, the working folder is reset, the axis
        // rows are hidden and loading ends.
        mDossierList = mutableListOf()
        _updateDataDossierSpinner.postValue(mDossierList)
        viewModelDocumentLocal.dossier = Dossier("")
        _isAxeVisibilityObserver.postValue(false)
        _isAxeValeurVisibilityObserver.postValue(false)
        _isViewLoading.postValue(false)
    }

    override fun onAxesLoaded(axes: List<Axe>) {
        mAxeList = axes
        _updateDataAxeSpinner.postValue(axes)
        // With exactly one axis, a new document selects it automatically, and loading stays on
        // until the values arrive. With any other count, loading ends here and the user chooses.
        when {
            axes.size == 1 -> {
                if (!activity.isUpdateActivity) {
                    viewModelDocumentLocal.axe = mAxeList[0]
                }
                _isAxeVisibilityObserver.postValue(true)
            }
            else -> {
                _isAxeVisibilityObserver.postValue(true)
                _isViewLoading.postValue(false)
            }
        }
        // Values are always requested for the current axis id, even an empty one, so the value row
        // stays in step.
        initDataSpinnerAxeValeur(viewModelDocumentLocal.axe.id, viewModelDocumentLocal.dossier.id)
        _updateDocumentLocal.postValue(viewModelDocumentLocal)
    }

    override fun onDataNotAvailableAxe() {
        mAxeList = mutableListOf()
        _updateDataAxeSpinner.postValue(mAxeList)
        // A new document drops its axis. An edited document keeps its stored axis and hides the
        // rows only if it has no axis title.
        if (!activity.isUpdateActivity) {
            viewModelDocumentLocal.axe = Axe("")
            _updateDocumentLocal.postValue(viewModelDocumentLocal)
            _isAxeVisibilityObserver.postValue(false)
            _isAxeValeurVisibilityObserver.postValue(false)
        } else {
            if (viewModelDocumentLocal.axe.intitule.isEmpty()) {
                _isAxeVisibilityObserver.postValue(false)
                _isAxeValeurVisibilityObserver.postValue(false)
            }
        }
        _isViewLoading.postValue(false)
    }

    override fun onAxeValeursLoaded(axeValeurs: List<AxeValeur>) {
        mValeurList = axeValeurs
        _updateDataValeurSpinner.postValue(axeValeurs)
        // Only a new document auto-selects a single value or clears the selection. When editing,
        // the stored value is kept.
        if (!activity.isUpdateActivity) {
            when {
                axeValeurs.size == 1 -> viewModelDocumentLocal.valeurAxe = axeValeurs[0]
                else -> viewModelDocumentLocal.valeurAxe = AxeValeur("")
            }
        }
        _isAxeValeurVisibilityObserver.postValue(true)
        _updateDocumentLocal.postValue(viewModelDocumentLocal)
        _isViewLoading.postValue(false)
    }

    override fun onDataNotAvailableAxeValeur() {
        mValeurList = mutableListOf()
        _updateDataValeurSpinner.postValue(mValeurList)
        // A new document clears its value. When editing, the stored value stays on the document,
        // while the row is hidden either way.
        if (!activity.isUpdateActivity) {
            viewModelDocumentLocal.valeurAxe = AxeValeur("")
            _updateDocumentLocal.postValue(viewModelDocumentLocal)
        }
        _isAxeValeurVisibilityObserver.postValue(false)
        _isViewLoading.postValue(false)
    }

    /**
     * checks the size of the list to choose between the popup menu and the search activity
     */
    fun isNotShowPopup(type: String): Boolean = when (type) {
        "DOSSIER_KEY" -> mDossierList.size == 0 || mDossierList.size == 1 || mDossierList.size > 10
        "AXE_KEY" -> mAxeList.size == 0 || mAxeList.size > 10
        "AXE_VALEUR_KEY" -> mValeurList.size == 0 || mValeurList.size > 10
        else -> true
    }

    internal fun displayListDossier() {
        // Chooses by folder count: 0 or more than 10 opens the search screen, 2 to 10 shows the
        // popup menu, and exactly 1 shows nothing.
        CommonUtils.hideKeyboard(this.activity, activity.findViewById<Button>(R.id.my_dossier_spinner_btn))
        when {
            mDossierList.size == 0 || mDossierList.size > 10 -> {
                openSearchableActivity("DOSSIER_KEY")
            }
            else -> {
                if (mDossierList.size > 1) {
                    activity.menuDossier.show()
                }
            }
        }
    }

    /**
     * opens the search activity with the items of the list matching the given key
     */
    internal fun openSearchableActivity(key: String) {
        // Turning this flag on makes the later load callbacks behave as in edit mode. They then
        // skip the counter increment and the auto-selection, so returning from search keeps the
        // user's choices.
        activity.isUpdateActivity = true
        CommonUtils.hideKeyboard(this.activity, activity.findViewById<Button>(R.id.my_nature_spinner_btn))
        val searchArray: ArrayList<SearchItem> = ArrayList()
        // The "none" entry is added for axes and values but not for folders. selectedAxe and
        // selectedvaleurAxe recognise its id.
        val allItem = SearchItem("ID_AUCUN", activity.getString(R.string.aucun_value))
        when (key) {
            "DOSSIER_KEY" -> mDossierList.forEach { searchArray.add(SearchItem(it.id, it.nom)) }
            "AXE_KEY" -> {
                searchArray.add(allItem)
                mAxeList.forEach { searchArray.add(SearchItem(it.id, it.intitule)) }
            }
            "AXE_VALEUR_KEY" -> {
                searchArray.add(allItem)
                mValeurList.forEach { searchArray.add(SearchItem(it.id, it.intitule)) }
            }
            else -> {
            }
        }
        // The key tells the search screen which list it holds. A failure to build or start the
        // intent is only logged.
        try {
            val intent = Intent(activity, SearchableActivity::class.java)
            val bundle = Bundle()
            bundle.putString("INTENT_TYPE_DATA", key)
            bundle.putSerializable("INTENT_SEARCH_ARRAY", searchArray)
            intent.putExtras(bundle)
            activity.startActivity(intent)
        } catch (e: Exception) {
            Log.e("ERORR",e.message.toString())
        }
    }

    /**
     * Uses the search screen for 0 or more than 10 axes, and the popup menu for 1 to 10.
     */
    internal fun displayListAxe() {
        CommonUtils.hideKeyboard(this.activity, activity.findViewById<Button>(R.id.my_axe_spinner_btn))
        if (isNotShowPopup("AXE_KEY")) {
            openSearchableActivity("AXE_KEY")
        } else {
            activity.menuAxe.show()
        }
    }

    /**
     * Uses the same thresholds as for axes, applied to the value list.
     */
    internal fun displayListValeursAxe() {
        CommonUtils.hideKeyboard(this.activity, activity.findViewById<Button>(R.id.my_valeur_spinner_btn))
        if (isNotShowPopup("AXE_VALEUR_KEY")) {
            openSearchableActivity("AXE_VALEUR_KEY")
        } else {
            activity.menuValeur.show()
        }
    }
}
