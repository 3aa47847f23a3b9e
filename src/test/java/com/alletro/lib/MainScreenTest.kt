/*
 * Shared setup for the list tests, plus tests of MainActivity's drawer, list switching, back stack
 * and toolbar filter. ListsTestBase builds documents for the current user in dossier "1001", saves
 * them through the app's DocumentLocalDataSource, and waits until the saves have reached the main
 * thread. Its helpers read the list on MainActivity's current fragment, either as laid-out rows
 * (shown) or as the adapter's data (titles). Each test stores documents, opens MainActivity, acts
 * on the drawer, the toolbar or the navigation manager, and waits on counts, titles or the current
 * fragment.
 */
package com.alletro.lib

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.alletro.lib.data.entities.Document
import com.alletro.lib.data.entities.Dossier
import com.alletro.lib.data.local.document.DocumentLocalDataSource
import com.alletro.lib.ui.document.AjouterDocumentActivity
import com.alletro.lib.ui.main.MainActivity
import com.alletro.lib.ui.main.adapters.ListDocumentsAdapter
import com.alletro.lib.ui.main.boiteEnvoit.ui.ListBoiteEnvoiFragment
import com.alletro.lib.ui.main.envoyer.ui.ListEnvoyerFragment
import com.alletro.lib.utils.GlobalInstances
import com.alletro.lib.utils.PreferencesHelper
import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeRecyclerView
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlin.concurrent.thread

/** A user signed in through the server, documents stored as the app stores them, then MainActivity. */
abstract class ListsTestBase : AppTest() {

    /**
     * Fetched through getInstance on each access; AppTest clears the singleton before each test,
     * so the first access in a test builds it on that test's database.
     */
    val local: DocumentLocalDataSource
        get() = DocumentLocalDataSource.getInstance(GlobalInstances.appExecutors, db.documentDao(), db.pageDao())

    fun doc(titre: String, statut: String = "STATUT_BROUILLON", nature: String = "Achat - Facture") = Document(titre).apply {
        this.statut = statut
        this.nature = nature
        // The owner is read from GlobalInstances.user when doc runs; every test signs in before
        // building documents.
        username = GlobalInstances.user.username
        dossier = Dossier("Pharmacie des Écoles").also { it.id = "1001" }
        // The current time in milliseconds as a string, the form DateUtils.convertLongToTime
        // formats for the date row.
        date_creation = System.currentTimeMillis().toString()
    }

    /** Saves as the app does, then waits for the disk thread and the observers it notifies. */
    fun store(vararg documents: Document) {
        documents.forEach { local.saveDocument(it) }
        var done = false
        // A marker queued after the saves hops from the disk executor to the main-thread executor
        // before setting done; waitFor idles the main looper, so observer updates posted by the
        // saves also run.
        GlobalInstances.appExecutors.diskIO.execute { GlobalInstances.appExecutors.mainThread.execute { done = true } }
        waitFor { done }
    }

    fun openMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Throws if the current fragment has no view, for example while it sits on the back stack.
     */
    fun list(main: MainActivity): DragDropSwipeRecyclerView = main.mFragment.view!!.findViewById(R.id.list)

    /** The titles the current list shows, once laid out. */
    fun shown(main: MainActivity): List<String> {
        // Runs frames first so the RecyclerView has laid out rows for its latest data; only
        // attached rows are read, so only what fits on screen.
        frames()
        val list = list(main)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.item_titre).text.toString() }
    }

    /** The titles in the current list's adapter. */
    fun titles(main: MainActivity) = (list(main).adapter as ListDocumentsAdapter).dataSet.map { it.titre }

    /** Lets the frames (layout, animations, scrolls) run. */
    fun frames(millis: Long = 500) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}

class MainScreenTest : ListsTestBase() {

    @Test
    fun drawerCountsSwitchListsAndFabOpensAddScreen() {
        signInOnServer("marie", "secret1")
        store(doc("Brouillon 1"), doc("Brouillon 2"), doc("Envoi 1", "STATUT_BOITE_ENVOI"),
            doc("Envoye 1", "STATUT_ENVOYER"), doc("Envoye 2", "STATUT_ENVOYER"), doc("Envoye 3", "STATUT_ENVOYER"))
        val main = openMain()
        val nav = main.findViewById<NavigationView>(R.id.nav_view)
        // Reads the count badge in each drawer item's action view; items 0 to 2 are drafts, outbox
        // and sent.
        fun count(i: Int) = nav.menu.getItem(i).actionView!!.findViewById<TextView>(R.id.count).text.toString()
        // Counts arrive asynchronously, so the test waits for the last badge (3 sent) before
        // reading all three.
        waitFor { count(2) == "3" }
        assertEquals(listOf("2", "1", "3"), (0..2).map { count(it) })
        waitFor { shown(main).size == 2 }
        assertEquals(setOf("Brouillon 1", "Brouillon 2"), shown(main).toSet())
        // The full name is fetched after sign-in; waiting for it lets the drawer header show it.
        waitFor { PreferencesHelper.getPreference("NOM_PRENOM_KEY", "").isNotEmpty() }
        shadowOf(main).clickMenuItem(android.R.id.home)
        val decor = main.window.decorView
        // An offscreen bitmap the size of the window, only used as a drawing target.
        val canvas = Canvas(Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888))
        repeat(40) { frames(20); decor.draw(canvas) } // the drawer slides as frames are drawn
        assertTrue(main.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START))
        assertEquals("Marie Dupont", nav.getHeaderView(0).findViewById<TextView>(R.id.nom_prenom).text.toString())

        nav.menu.performIdentifierAction(R.id.list_navigation_menu_envoi, 0)
        // The fragment swap and its data load finish separately, so both are awaited.
        waitFor { main.mFragment is ListEnvoyerFragment && shown(main).size == 3 }
        assertEquals("Envoyés", main.findViewById<Toolbar>(R.id.toolbar).title)
        nav.menu.performIdentifierAction(R.id.list_navigation_menu_boite, 0)
        waitFor { main.mFragment is ListBoiteEnvoiFragment }
        assertEquals("Boîte d'envoi", main.findViewById<Toolbar>(R.id.toolbar).title)

        main.findViewById<View>(R.id.fab).performClick()
        assertEquals(AjouterDocumentActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun aListWhoseViewIsOnTheBackStackTakesANewDocument() {
        signInOnServer("marie", "secret1")
        store(doc("Brouillon 1"))
        val main = openMain()
        waitFor { shown(main).size == 1 }
        // Pushing the sent list onto the back stack destroys the draft list's view, which the wait
        // below confirms.
        main.navigationManager.launchChild(ListEnvoyerFragment())
        waitFor { main.mFragment.view == null }
        // Stored while the draft list has no view; after navigating back, the recreated list must
        // show both drafts.
        store(doc("Brouillon 2"))
        main.navigationManager.navigateBack(main)
        waitFor { shown(main).size == 2 }
    }

    @Test
    fun toolbarFilterShowsTheDocumentsOfOneNature() {
        signInOnServer("marie", "secret1")
        // One sale, two purchases and one other document, so each filter yields a distinct set.
        store(doc("Vente 1", nature = "Vente - Facture"), doc("Achat 1"), doc("Achat 2"), doc("Autre 1", nature = "Autre pièce comptable"))
        val main = openMain()
        waitFor { titles(main).size == 4 }
        val menu = main.findViewById<Toolbar>(R.id.toolbar).menu
        fun filter(id: Int): Set<String> {
            menu.performIdentifierAction(id, 0)
            frames()
            return titles(main).toSet()
        }
        assertEquals(setOf("Vente 1"), filter(R.id.menu_vente))
        assertEquals(setOf("Achat 1", "Achat 2"), filter(R.id.menu_achat))
        assertEquals(setOf("Autre 1"), filter(R.id.menu_autre))
        // tout_voir removes the filter, bringing back all four documents.
        assertEquals(4, filter(R.id.tout_voir).size)
    }
}
