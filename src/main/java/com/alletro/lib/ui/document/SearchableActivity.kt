/*
 * Lets the user filter a list of SearchItem passed in the intent and, for the dossier type only,
 * sync dossiers from the server. onCreate reads the type and items from the intent, builds the
 * search view and list, and registers with the dossier manager until onDestroy. Each query change
 * filters the full list into a new list shown by a fresh ListSearchAdapter. When axeUpdated is
 * called, dossiers are reloaded from the local database through the LoadDossiersCallback methods,
 * which rebuild the full list and filter it again. Any selection callback hides the keyboard and
 * goes back.
 */
package com.alletro.lib.ui.document

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.SearchView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alletro.lib.R
import com.alletro.lib.data.AppDatabase
import com.alletro.lib.data.entities.Document
import com.alletro.lib.data.entities.Dossier
import com.alletro.lib.data.entities.SearchItem
import com.alletro.lib.data.local.dossier.DossierLocalDataSource
import com.alletro.lib.data.repository.dossier.DossierDataSource
import com.alletro.lib.di.base.observer.DocumentObserver
import com.alletro.lib.ui.document.adapters.ListSearchAdapter
import com.alletro.lib.utils.AlertHelper
import com.alletro.lib.utils.Connectivity
import com.alletro.lib.utils.GlobalInstances
import com.alletro.lib.utils.StringUtils
import com.google.firebase.crashlytics.internal.common.CommonUtils

class SearchableActivity : AppCompatActivity(), SearchView.OnQueryTextListener,
    View.OnFocusChangeListener, DocumentObserver, DossierDataSource.LoadDossiersCallback {
    lateinit var db: AppDatabase
    private var query = ""
    /**
     * Stays "DOSSIER_KEY" when the intent has no type; only that type shows the server search
     * button and starts a sync.
     */
    private var typeData = "DOSSIER_KEY"
    private lateinit var allSearchItems: ArrayList<SearchItem>
    /**
     * Starts as the same instance as allSearchItems; refreshDataList replaces it with a new list,
     * so filtering never alters the full list.
     */
    private lateinit var filterSearchItems: ArrayList<SearchItem>
    private lateinit var viewManager: RecyclerView.LayoutManager
    private lateinit var viewAdapter: RecyclerView.Adapter<*>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GlobalInstances.activity = this
        intent.run {
            if (hasExtra("INTENT_TYPE_DATA")) {
                typeData = getStringExtra("INTENT_TYPE_DATA").toString()
            }

            if (hasExtra("INTENT_SEARCH_ARRAY")) {
                // The received array becomes the full, unfiltered list that every later query
                // filters.
                this@SearchableActivity.allSearchItems = (getSerializableExtra(
                    "INTENT_SEARCH_ARRAY"
                ) as ArrayList<SearchItem>)
                this@SearchableActivity.filterSearchItems = allSearchItems
            } else {
                this@SearchableActivity.allSearchItems = ArrayList()
                this@SearchableActivity.filterSearchItems = allSearchItems
            }
        }

        // The layout must be set before initSearchView, initSearchlist and the visibility helper
        // look up their views.
        setContentView(R.layout.activity_searchable)
        initSearchView()
        findViewById<Button>(R.id.search_btn_result).setOnClickListener {
            getDatafromTheServer()
        }
        initSearchlist()
        upadateVisibityBtnSearchFromServer(true)
        // Assigned before onCreate returns, so the button click and the submit handler, which both
        // pass db to the sync, find it set.
        db = AppDatabase(this@SearchableActivity)
        // Registered so the selection and axeUpdated callbacks reach this screen; onDestroy
        // removes it again.
        GlobalInstances.dossierManager.actioneerDossierManager.register(this)


    }

    private fun initSearchView() {
        with(findViewById<SearchView>(R.id.searchview_toolbar)) {
            setOnQueryTextListener(this@SearchableActivity)
            setOnQueryTextFocusChangeListener(this@SearchableActivity)
            isIconifiedByDefault = false
            this.requestFocus()
        }
        findViewById<ImageButton>(R.id.searchview_back).setOnClickListener {
            goBack()
        }

        with(findViewById<SearchView>(R.id.searchview_toolbar)) {
            // Generic hint that the when below overrides for the three known types; any other type
            // keeps it.
            queryHint = "Search for countries\u2026"
            isIconified = false
        }
        when (typeData) {
            "DOSSIER_KEY" -> findViewById<SearchView>(R.id.searchview_toolbar).queryHint =
                getString(R.string.nom_document_hint)
            "AXE_VALEUR_KEY" -> findViewById<SearchView>(R.id.searchview_toolbar).queryHint =
                getString(R.string.axe_valeur_hint)
            "AXE_KEY" -> findViewById<SearchView>(R.id.searchview_toolbar).queryHint =
                getString(R.string.axe_hint)

        }


    }

    /**
     * Offline, every type gets an alert; online, only the dossier type acts. The progress bar it
     * shows is hidden again in onDossiersLoaded or onDataNotAvailableDossier.
     */
    private fun getDatafromTheServer() {
        if (Connectivity.isInternetAvailable(this)) {
            when (typeData) {
                "DOSSIER_KEY" -> {
                    findViewById<View>(R.id.search_progresseAjoutActivity).visibility = View.VISIBLE
                    upadateVisibityBtnSearchFromServer(false)
                    GlobalInstances.dossierManager.syncroDossier(db, query)
                }
            }
        } else {
            AlertHelper.showAlert(this.getString(R.string.error_inetrnet))
        }

    }

    private fun initSearchlist() {
        viewManager = LinearLayoutManager(this)
        // The first display shows the full list before any query is typed.
        viewAdapter = ListSearchAdapter(allSearchItems,typeData)
        findViewById<RecyclerView>(R.id.listSearsh).apply {
            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            setHasFixedSize(true)

            // use a linear layout manager
            layoutManager = viewManager

            // specify an viewAdapter
            adapter = viewAdapter
        }
        findViewById<View>(R.id.search_progresseAjoutActivity).visibility =
            View.GONE

    }


    /** Rafraichir la liste avec les valeures query  */
    private fun refreshDataList() {
        filterSearchItems = ArrayList()
        allSearchItems.forEach {
            //Condition de filter, on compare les deux chaines de caracteres sans tenir compte des accents
            if (StringUtils.isContainsUnaccent(it.titre, query)) {
                filterSearchItems.add(it)
            }
        }
        // With no match the list shows one placeholder row with id "ID_EMPTY_SEARCH_LIST" and the
        // no-result text built from the query, so typing "xyz" over unmatched titles yields a
        // single message row.
        if (filterSearchItems.size != 0) {

            // A new adapter is built for each refresh instead of updating the old one.
            viewAdapter = (ListSearchAdapter(filterSearchItems,typeData))
            findViewById<RecyclerView>(R.id.listSearsh).adapter = viewAdapter
            findViewById<RecyclerView>(R.id.listSearsh).adapter?.notifyDataSetChanged()
        } else {
            val target = getString(R.string.aucun_resultat, query)
            val searchItemEmpty =
                listOf(SearchItem("ID_EMPTY_SEARCH_LIST", target)).toMutableList()
            viewAdapter = ListSearchAdapter(searchItemEmpty,typeData)
            findViewById<RecyclerView>(R.id.listSearsh).adapter = viewAdapter
            findViewById<RecyclerView>(R.id.listSearsh).adapter?.notifyDataSetChanged()
        }

    }

    override fun onQueryTextSubmit(text: String?): Boolean {
        getDatafromTheServer()
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        upadateVisibityBtnSearchFromServer(true)
        // Whitespace is trimmed before filtering, so "  abc " filters on "abc".
        query = newText?.trim().toString()
        Log.i("SearchableActivity", newText.toString())
        refreshDataList()


        return true
    }

    private fun upadateVisibityBtnSearchFromServer(isUpadate: Boolean) {
        // The button is shown only when asked and the type is the dossier type; every other case
        // hides it.
        if (isUpadate && typeData == "DOSSIER_KEY") {
            findViewById<Button>(R.id.search_btn_result).visibility = View.VISIBLE
        } else {
            findViewById<Button>(R.id.search_btn_result).visibility = View.GONE
        }
    }

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        // Any focus change, gained or lost, shows the server button again for the dossier type.
        upadateVisibityBtnSearchFromServer(true)
        Log.i("SearchableActivity", hasFocus.toString())
    }

    /**
     * Each selection callback closes this screen, whatever was selected.
     */
    override fun selectedDossier(dossier: Dossier) {
        goBack()
    }

    override fun selectedAxe(axeId: String) {
        goBack()
    }

    override fun selectedvaleurAxe(valeurId: String) {
        goBack()
    }
    private fun goBack() {
        // The keyboard is hidden before going back so it does not stay open over the previous
        // screen.
        CommonUtils.hideKeyboard(this, findViewById<SearchView>(R.id.searchview_toolbar))
        onBackPressed()
    }

    override fun documentAdded(document: Document) {

    }

    override fun documentSended(code: Int, document: Document) {

    }

    override fun axeUpdated() {
        // Reloads dossiers from the local database for the current user; the result returns
        // through onDossiersLoaded or onDataNotAvailableDossier.
        initDataSpinnerDossier()
    }

    private fun initDataSpinnerDossier() {
        val dossierLocalDataSource =
            DossierLocalDataSource.getInstance(GlobalInstances.appExecutors, db.dossierDao())
        dossierLocalDataSource.getDossierByUsername(this@SearchableActivity,GlobalInstances.user.username)

    }

    override fun onDossiersLoaded(dossiers: List<Dossier>) {
        // The full list is emptied and refilled in place, keeping each dossier's id and nom as the
        // search item.
        allSearchItems.clear()
        for (dossier in dossiers) {

            allSearchItems.add(SearchItem(dossier.id, dossier.nom))

        }
        findViewById<View>(R.id.search_progresseAjoutActivity).visibility = View.GONE

        // Refreshing applies the current query to the new dossiers, so the typed filter survives
        // the reload.
        refreshDataList()

    }

    override fun onDataNotAvailableDossier() {
        // With the full list emptied, the refresh that follows shows only the no-result row.
        allSearchItems.clear()

        findViewById<View>(R.id.search_progresseAjoutActivity).visibility = View.GONE
        refreshDataList()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops the manager from calling back into a destroyed activity.
        GlobalInstances.dossierManager.actioneerDossierManager.removeFromRegister(this)
    }
}
