/*
 * Drives the document lists on MainActivity with real touches and taps: swiping a draft left and
 * answering the delete dialog, sending the outbox once the network returns, loading more of the
 * sent list on scroll, and expanding a thumbnail. Each test signs in on the stub server, saves
 * documents through ListsTestBase.store, opens MainActivity, then runs the main looper with
 * waitFor and frames until the list reaches the expected state. The helpers row, swipeLeft and
 * answer find a row by its title, play the gesture on it, and check and answer the confirmation
 * dialog.
 */
package com.alletro.lib

import android.content.DialogInterface
import android.net.ConnectivityManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.alletro.lib.data.entities.Page
import com.alletro.lib.ui.document.AjouterDocumentActivity
import com.alletro.lib.ui.main.MainActivity
import com.alletro.lib.utils.DateUtils
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class ListsTest : ListsTestBase() {

    /**
     * Searches only the rows attached to the RecyclerView, so the row must be on screen; first
     * throws if no shown row has that title.
     */
    private fun row(main: MainActivity, titre: String): View {
        val list = list(main)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.item_titre).text == titre }
    }

    /** A finger moving a row to the left, past half the list's width. */
    private fun swipeLeft(main: MainActivity, titre: String) {
        val list = list(main)
        // The row's vertical centre in list coordinates, for example top 120 and height 120 give
        // 180, so every event of the gesture lands on that row.
        val y = row(main, titre).let { it.top + it.height / 2f }
        val t = SystemClock.uptimeMillis()
        // Events are 20 ms apart, and x moves a tenth of the list width left per step from 5 px
        // inside the right edge; on a 1000 px list, step 8 puts the finger at 995 - 800 = 195.
        fun touch(action: Int, step: Int) =
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, action, list.width - 5f - step * list.width / 10f, y, 0))
        touch(MotionEvent.ACTION_DOWN, 0)
        for (step in 1..8) touch(MotionEvent.ACTION_MOVE, step)
        touch(MotionEvent.ACTION_UP, 8)
        // Lets the swipe animation and the dialog it opens run before answer looks for the dialog.
        frames()
    }

    private fun answer(button: Int) {
        // The cast fails if the latest dialog is not an AlertDialog; the message check proves it
        // is the delete confirmation and not some other alert.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.supprimer_msg_confirmation),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(button).performClick()
    }

    /**
     * The positive button leaves both documents stored, the neutral button deletes the document
     * with its pages and their files, and a tap on the remaining row opens the edit screen.
     */
    @Test
    fun draftSwipedNonKeepsItOuiDeletesItWithItsPagesTapEditsIt() {
        signInOnServer("marie", "secret1")
        val facture = doc("Facture")
        // Two pages backed by real JPEG files, so the deletion can be checked by the files
        // disappearing.
        val pages = (1..2).map { n -> Page(n).apply { documentId = facture.id; link = jpeg() } }
        offMain { db.pageDao().insertPage(pages) }
        val devis = doc("Devis")
        store(facture, devis)
        val main = openMain()
        waitFor { shown(main).size == 2 }
        assertEquals(app.getString(R.string.item_date_de_creation, DateUtils.convertLongToTime(facture.date_creation)),
            row(main, "Facture").findViewById<TextView>(R.id.item_date).text.toString())

        swipeLeft(main, "Facture")
        answer(DialogInterface.BUTTON_POSITIVE)
        // Two rows again and two documents in the database show the positive answer removed
        // nothing.
        waitFor { shown(main).size == 2 }
        assertEquals(2, offMain { db.documentDao().getDocuments().size })

        swipeLeft(main, "Facture")
        answer(DialogInterface.BUTTON_NEUTRAL)
        // Waits on three effects of the deletion together: the row gone, one document left in the
        // database, and both page files removed from disk.
        waitFor { shown(main) == listOf("Devis") && offMain { db.documentDao().getDocuments().size } == 1 && pages.none { File(it.link).exists() } }
        assertEquals(0, offMain { db.pageDao().getPageListByDocumentId(facture.id).size })

        row(main, "Devis").performClick()
        val edit = nextStarted()
        assertEquals(AjouterDocumentActivity::class.java.name, edit.component!!.className)
        assertEquals(devis.id, edit.getStringExtra("INTENT_DOCUMENT_ID"))
    }

    /**
     * Each outbox document gets a real one-line PDF, named after its id, as pagePdf.
     */
    private fun outbox(vararg titres: String) =
        store(*titres.map { doc(it, "STATUT_BOITE_ENVOI").apply { pagePdf = pdf(id) } }.toTypedArray())

    private fun sent() = offMain { db.documentDao().getDocumentByStatut("STATUT_ENVOYER", "marie") }.size

    // distinct: a list reload can send one again when the local server answers before the reload's query
    private fun scans(vararg titres: String) = server.scans.map { it["nom"].asString }.filter { it in titres }.distinct()

    @Test
    fun outboxShowsItsDocumentsOnlineSendsThemOneAfterTheOther() {
        signInOnServer("marie", "secret1")
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val online = connectivity.activeNetworkInfo
        // With no active network the app sees itself offline; the original info is kept so it can
        // be restored later.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        outbox("Loyer mars", "Loyer avril")
        val main = openMain()
        val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
        menu.performIdentifierAction(R.id.list_navigation_menu_boite, 0)
        waitFor { titles(main) == listOf("Loyer mars", "Loyer avril") }
        // Offline, the outbox shows both documents and the server has received no scan.
        assertEquals(listOf<String>(), scans("Loyer mars", "Loyer avril"))

        shadowOf(connectivity).setActiveNetworkInfo(online)
        // Selecting the outbox again reloads it, and now that the network is back its documents
        // are sent.
        menu.performIdentifierAction(R.id.list_navigation_menu_boite, 0)
        waitFor { sent() == 2 && titles(main).isEmpty() }
        // The server received the scans in the order the documents were stored.
        assertEquals(listOf("Loyer mars", "Loyer avril"), scans("Loyer mars", "Loyer avril"))
    }

    @Test
    fun sentListShowsTwentyThenMoreWhenScrolledToTheEnd() {
        signInOnServer("marie", "secret1")
        // 25 sent documents with one send date, more than the 20 a first load shows.
        store(*(1..25).map { doc("Envoye $it", "STATUT_ENVOYER").apply { date_envoi = "1700000000000" } }.toTypedArray())
        val main = openMain()
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.list_navigation_menu_envoi, 0)
        waitFor { list(main).adapter?.itemCount == 20 }
        frames()
        assertEquals(app.getString(R.string.item_date_envoi, DateUtils.convertLongToTime("1700000000000")),
            list(main).getChildAt(0).findViewById<TextView>(R.id.item_date).text.toString())
        // Scrolling to index 19, the last loaded item, reaches the end of the list, which loads
        // the remaining 5.
        list(main).smoothScrollToPosition(19)
        // frames(100) inside the wait keeps the smooth scroll and the load advancing between
        // checks.
        waitFor { frames(100); list(main).adapter!!.itemCount == 25 }
    }

    @Test
    fun thumbnailTapShowsTheExpandedImageAndATapOnItHidesIt() {
        signInOnServer("marie", "secret1")
        store(doc("Facture").apply { defaultImage = jpeg() })
        val main = openMain()
        waitFor { shown(main).size == 1 }
        val thumb = row(main, "Facture").findViewById<View>(R.id.item_list_image)
        val expanded = main.mFragment.view!!.findViewById<View>(R.id.expanded_image)
        assertEquals(View.INVISIBLE, expanded.visibility)

        thumb.performClick()
        frames()
        assertEquals(View.VISIBLE, expanded.visibility)
        // Once expanded, the large image is at full scale and the thumbnail is hidden by alpha 0;
        // a tap on the large image hides it (GONE) and restores the thumbnail.
        assertEquals(1f, expanded.scaleX)
        assertEquals(0f, thumb.alpha)

        expanded.performClick()
        frames()
        assertEquals(View.GONE, expanded.visibility)
        assertEquals(1f, thumb.alpha)
    }
}
