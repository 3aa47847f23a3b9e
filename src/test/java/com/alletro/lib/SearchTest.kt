/*
 * Drives SearchableActivity as opened from the add screen's dossier, axe and value choosers, for
 * Paul, whose 12 dossiers are stored by sign-in. The AddScreenTest helpers openAdd, search and
 * choose open a chooser for a button and pick a row there. type() filters the open list and reads
 * the rows on screen. Each choice goes back to the add screen, whose documentLocal then holds the
 * chosen entity's id.
 */
package com.alletro.lib

import android.view.View
import android.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alletro.lib.ui.document.SearchableActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.android.controller.ActivityController

class SearchTest : AddScreenTest() {

    /**
     * Signs in, then waits until Paul's 12 dossiers are in the local database; offMain runs the
     * query off the main thread.
     */
    private fun signInPaul() = signIn("paul", "secret2") { offMain { db.dossierDao().getDossiers("paul").size } == 12 }

    /** Types [query]; the rows shown. */
    private fun type(s: ActivityController<SearchableActivity>, query: String): List<String> {
        // Setting the text without submitting runs only the filtering on text change; idle() lets
        // the main thread apply it.
        s.get().findViewById<SearchView>(R.id.searchview_toolbar).setQuery(query, false)
        idle()
        val list = s.get().findViewById<RecyclerView>(R.id.listSearsh)
        // Reads the rows laid out as children, each a TextView, not the adapter's count.
        return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
    }

    @Test
    fun typingFiltersIgnoringAccentsAndATapSendsTheDossierBack() {
        signInPaul()
        val c = openAdd()
        val s = search(c, R.id.my_dossier_spinner_btn)
        assertEquals(12, s.get().findViewById<RecyclerView>(R.id.listSearsh).adapter!!.itemCount)
        // The lowercase, unaccented "ecole" finds "École Saint-Éloi", so matching ignores accents
        // and case.
        assertEquals(listOf("École Saint-Éloi"), type(s, "ecole"))
        // No match gives a single row holding the no-result message, which names the query.
        assertEquals(listOf(s.get().getString(R.string.aucun_resultat, "zzz")), type(s, "zzz"))
        assertEquals(listOf("Hôtel Belle Époque"), type(s, "HOTEL"))
        choose(c, s, "Hôtel Belle Époque")
        assertEquals("Hôtel Belle Époque", text(c.get(), R.id.my_dossier_spinner))
        assertEquals("2004", c.get().documentLocal.dossier.id)
    }

    @Test
    fun axeAndValuePastTenBySearchAndAucunClearsThem() {
        signInPaul()
        val c = openAdd()
        // the choice synchronises the dossier's axes twice (selectedDossier, then onDossiersLoaded): wait for both
        // answers, since each reloads an open search screen's list (SearchableActivity.axeUpdated)
        fun valeursCalls() = server.calls.count { it.startsWith("GET /api/dossiers/2002/axes/") }
        val before = valeursCalls()
        choose(c, search(c, R.id.my_dossier_spinner_btn).also { type(it, "ecole") }, "École Saint-Éloi")
        // Waits for 24 axe-value calls in total across both synchronisations, and for the axe
        // search icon to show.
        waitFor { valeursCalls() == before + 24 && c.get().findViewById<View>(R.id.ic_search_axe).visibility == View.VISIBLE }
        assertTrue(shownWithWidth(c.get(), R.id.my_axe_spinner, R.id.my_axe_spinner_btn, R.id.ic_search_axe))
        val axes = search(c, R.id.ic_search_axe)
        assertEquals(listOf("Classe"), type(axes, "classe"))
        choose(c, axes, "Classe")
        waitFor { c.get().findViewById<View>(R.id.ic_search_valeur).visibility == View.VISIBLE }
        assertTrue(shownWithWidth(c.get(), R.id.my_valeur_spinner, R.id.my_valeur_spinner_btn, R.id.ic_search_valeur))
        val valeurs = search(c, R.id.ic_search_valeur)
        // Classe has 13 values, and the value search reaches all of them.
        assertEquals(13, valeurs.get().findViewById<RecyclerView>(R.id.listSearsh).adapter!!.itemCount)
        assertEquals(listOf("Cours élémentaire 1"), type(valeurs, "elementaire 1"))
        choose(c, valeurs, "Cours élémentaire 1")
        assertEquals("4205", c.get().documentLocal.valeurAxe.id)
        assertEquals(listOf("Classe", "Cours élémentaire 1"), listOf(text(c.get(), R.id.my_axe_spinner), text(c.get(), R.id.my_valeur_spinner)))
        // Choosing the no-value entry for the axe also clears the value: both texts and both ids
        // come back empty.
        choose(c, search(c, R.id.ic_search_axe), c.get().getString(R.string.aucun_value))
        assertEquals("", text(c.get(), R.id.my_axe_spinner) + text(c.get(), R.id.my_valeur_spinner))
        assertEquals("", c.get().documentLocal.axe.id + c.get().documentLocal.valeurAxe.id)
    }

    @Test
    fun searchOnServerStoresAndShowsWhatTheServerReturns() {
        signInPaul()
        // With no dossiers stored locally, the local search finds nothing.
        offMain { db.dossierDao().deleteAllDossiers() }
        val c = openAdd()
        val s = search(c, R.id.my_dossier_spinner_btn)
        assertEquals(listOf(s.get().getString(R.string.aucun_resultat, "garage")), type(s, "garage"))
        // This button asks the server; the spinner returns to GONE once the answer is stored.
        s.get().findViewById<View>(R.id.search_btn_result).performClick()
        waitFor { s.get().findViewById<View>(R.id.search_progresseAjoutActivity).visibility == View.GONE }
        assertEquals(listOf("Garage du Centre"), type(s, "garage"))
    }
}
