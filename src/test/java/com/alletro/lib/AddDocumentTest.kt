/*
 * Drives the document-adding screen as a user would and checks what it stores. `AddScreenTest`
 * supplies helpers that open the screen, answer dialogs, popups and permission requests, and add a
 * page by picking a JPEG and passing it through the crop screen. `AddDocumentTest` uses them to
 * check default fields, sending, drafts, validation alerts, tile recycling, image compression and
 * the choice of dossier, reading results back through the DAOs. When one screen starts or finishes
 * another, the helpers replay the lifecycle order by hand, and most steps wait with `idle` or
 * `waitFor` before asserting.
 */
package com.alletro.lib

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.alletro.lib.data.entities.Document
import com.alletro.lib.data.entities.Page
import com.alletro.lib.ui.document.AjouterDocumentActivity
import com.alletro.lib.ui.document.SearchableActivity
import com.alletro.lib.utils.scan.ImageCropActivity
import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeRecyclerView
import com.itextpdf.text.pdf.PdfReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File
import java.time.Duration

/** The add screen as a user drives it: signed in, opened, pages from the gallery through the crop screen. */
abstract class AddScreenTest : AppTest() {
    /**
     * Extra under which the permission request intent lists its permission names; `grantAsked`
     * reads it and sends the same names back.
     */
    private val names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"

    /**
     * Reuses `waitFor` with a condition that is always true.
     */
    fun idle() = waitFor { true }

    fun openAdd(documentId: String? = null): ActivityController<AjouterDocumentActivity> {
        val intent = Intent(app, AjouterDocumentActivity::class.java)
        // The extra is added only for an existing document, so a call without an id opens an empty
        // screen.
        documentId?.let { intent.putExtra("INTENT_DOCUMENT_ID", it) }
        val c = Robolectric.buildActivity(AjouterDocumentActivity::class.java, intent).setup()
        // The screen counts as ready once its progress bar is gone.
        waitFor { c.get().findViewById<View>(R.id.ajout_progresseAjoutActivity).visibility == View.GONE }
        return c
    }

    fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** True when each view is shown and, once laid out, has some width. */
    fun shownWithWidth(a: Activity, vararg ids: Int): Boolean {
        // Lets pending work run first, so widths come from a finished layout instead of reading 0.
        idle()
        return ids.all { a.findViewById<View>(it).let { v -> v.isShown && v.width > 0 } }
    }

    /** Taps [button] on the add screen and opens the search screen it starts, the add screen going behind. */
    fun search(c: ActivityController<AjouterDocumentActivity>, button: Int): ActivityController<SearchableActivity> {
        c.get().findViewById<View>(button).performClick()
        val intent = shadowOf(c.get()).nextStartedActivity
        // Pausing the add screen before building the search screen, and stopping it only
        // afterwards, replays the order Android uses when one activity starts another.
        c.pause()
        return Robolectric.buildActivity(SearchableActivity::class.java, intent).setup().also { c.stop() }
    }

    /** Taps the row [title]: the search screen goes, the add screen comes back in front. */
    fun choose(c: ActivityController<AjouterDocumentActivity>, s: ActivityController<SearchableActivity>, title: String) {
        val list = s.get().findViewById<RecyclerView>(R.id.listSearsh)
        (0 until list.childCount).map { list.getChildAt(it) as TextView }.first { it.text == title }.performClick()
        // The row click must finish the search screen; the lifecycle calls that follow replay its
        // return to the add screen: search paused, add restarted and resumed, search stopped and
        // destroyed.
        assertTrue(s.get().isFinishing)
        s.pause()
        c.restart().resume()
        s.stop().destroy()
        // The choice makes the add screen load again, so the helper waits for its progress bar to
        // go before returning.
        waitFor { c.get().findViewById<View>(R.id.ajout_progresseAjoutActivity).visibility == View.GONE }
    }

    fun tiles(a: Activity) = a.findViewById<DragDropSwipeRecyclerView>(R.id.listPages)

    /**
     * Throws when the tile has no view holder, for example when it is scrolled out of sight.
     */
    fun tile(a: Activity, i: Int): View = tiles(a).findViewHolderForAdapterPosition(i)!!.itemView

    fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    fun message() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    fun press(button: Int) {
        dialog().getButton(button).performClick()
        idle()
    }

    fun pickInPopup(title: String) {
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        val item = (0 until menu.size()).map { menu.getItem(it) }.first { it.title == title }
        // Runs the item's action the way a tap in the popup would, then lets the result settle.
        menu.performIdentifierAction(item.itemId, 0)
        idle()
    }

    /** Grants what the app asks, handing the answer back as Android does. */
    fun grantAsked(a: Activity) {
        // The permission request appears as an activity started for a result; its intent holds the
        // names asked.
        val asked = shadowOf(a).nextStartedActivityForResult.intent
        val perms = asked.getStringArrayExtra(names)!!
        shadowOf(app).grantPermissions(*perms)
        // The results array is all zeros, and 0 is `PERMISSION_GRANTED`, so every permission asked
        // is reported as granted.
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, Intent().putExtra(names, perms)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(perms.size)))
    }

    /** A page of one colour (or [picture]): camera tile, gallery, a real JPEG handed back, the crop screen validated. */
    fun addPage(a: AjouterDocumentActivity, color: Int = Color.GRAY, picture: String = jpeg(color)) {
        // The last tile is always the camera tile, so a new page is started from there whatever
        // the page count.
        tile(a, tiles(a).adapter!!.itemCount - 1).findViewById<View>(R.id.item_list_ajout_cap).performClick()
        // Requests are answered until the read permission is held, however many rounds the app
        // asks.
        while (a.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) grantAsked(a)
        // The negative button of the photo dialog takes the gallery path.
        press(DialogInterface.BUTTON_NEGATIVE)
        val pick = shadowOf(a).nextStartedActivityForResult.intent
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(picture))))
        val toCrop = shadowOf(a).nextStartedActivityForResult.intent
        // The crop screen is built from the intent the add screen started, its validate button
        // pressed, and its result code and intent handed back as the result of that request.
        val crop = open<ImageCropActivity>(toCrop)
        crop.findViewById<View>(R.id.crop_validate).performClick()
        shadowOf(a).receiveResult(toCrop, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        idle()
    }

    fun documents(): List<Document> = offMain { db.documentDao().getDocuments() }

    /** 0, 1, 2: the picture at [path] is mostly red, green, blue. */
    fun colourOf(path: String) = BitmapFactory.decodeFile(path).getPixel(30, 40).let { listOf(Color.red(it), Color.green(it), Color.blue(it)) }
        .let { it.indexOf(it.max()) }
}

class AddDocumentTest : AddScreenTest() {

    /**
     * Signs in, then waits until the three axe values are stored, so the screen opens with its
     * lists loaded.
     */
    private fun signInMarie() = signIn("marie", "secret1") { offMain { db.axeValeurDao().getAxeValeur().size } == 3 }

    @Test
    fun marieAddsTwoPagesThroughTheCropScreenAndSendsThem() {
        signInMarie()
        val a = openAdd().get()
        // A new document gets "Document 0" as its name and the first dossier and axe as defaults.
        assertEquals("Document 0", text(a, R.id.my_input_nom))
        assertEquals("Pharmacie des Écoles", text(a, R.id.my_dossier_spinner))
        assertEquals("Secteur d'activité", text(a, R.id.my_axe_spinner))
        assertEquals(View.GONE, a.findViewById<View>(R.id.ic_more_dossier).visibility)
        assertTrue(shownWithWidth(a, R.id.my_dossier_spinner, R.id.my_dossier_spinner_btn, R.id.my_axe_spinner))
        a.findViewById<EditText>(R.id.my_input_nom).setText("Facture fournitures juin")
        a.findViewById<View>(R.id.my_axe_spinner_btn).performClick()
        pickInPopup("Aucun")
        // Concatenating the two texts shows that choosing "Aucun" empties both the axe and its
        // value at once.
        assertEquals("", text(a, R.id.my_axe_spinner) + text(a, R.id.my_valeur_spinner))
        a.findViewById<View>(R.id.my_axe_spinner_btn).performClick()
        pickInPopup("Secteur d'activité")
        waitFor { a.findViewById<View>(R.id.ajout_spinner_value_axe).visibility == View.VISIBLE } // its values have loaded
        a.findViewById<View>(R.id.my_valeur_spinner_btn).performClick()
        pickInPopup("Matériel médical")
        assertTrue(shownWithWidth(a, R.id.my_valeur_spinner))

        tile(a, 0).findViewById<View>(R.id.item_list_ajout_cap).performClick()
        // The first camera tap asks for CAMERA alone and shows no dialog until the request is
        // answered.
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(a).lastRequestedPermission.requestedPermissions.toList())
        assertNull(ShadowDialog.getLatestDialog())
        grantAsked(a)
        // Two rounds of requests are answered before the photo dialog appears.
        grantAsked(a)
        assertEquals(a.getString(R.string._action_photo_title), message())
        press(DialogInterface.BUTTON_NEUTRAL)
        for (c in listOf(Color.RED, Color.GREEN, Color.BLUE)) addPage(a, c)
        // Three pages plus the camera tile make four tiles.
        assertEquals(4, tiles(a).adapter!!.itemCount)

        tile(a, 1).findViewById<View>(R.id.deletePageId).performClick()
        assertEquals(a.getString(R.string.supprimer_page_msg_confirmation), message())
        press(DialogInterface.BUTTON_NEUTRAL)
        // Removing the green page at position 1 leaves red and blue before the camera tile: three
        // tiles.
        assertEquals(3, tiles(a).adapter!!.itemCount)
        // Dragging blue onto red's position gives the order blue, red.
        drag(a, 1, 0)

        a.findViewById<View>(R.id.imgValidate).performClick()
        assertEquals(a.getString(R.string.envoyer_msg_confirmation), message())
        press(DialogInterface.BUTTON_NEUTRAL)
        waitFor { documents().isNotEmpty() }
        val doc = documents().single()
        // Sending stores the document in the outbox with the typed title and the chosen dossier,
        // axe and value ids.
        assertEquals(listOf("STATUT_BOITE_ENVOI", "Facture fournitures juin", "1001", "3001", "4003"),
            listOf(doc.statut, doc.titre, doc.dossier.id, doc.axe.id, doc.valeurAxe.id))
        // The stored file starts with the PDF signature and has one page per kept picture.
        assertEquals("%PDF", File(doc.pagePdf).readBytes().copyOf(4).toString(Charsets.ISO_8859_1))
        assertEquals(2, PdfReader(doc.pagePdf).numberOfPages)
        val pages = offMain { db.pageDao().getPageListByDocumentId(doc.id) }.sortedBy { it.range }
        // Sorted by range the pages read blue then red, 2 and 0, matching the drag.
        assertEquals(listOf(2, 0), pages.map { colourOf(it.link) })
        assertTrue(a.isFinishing)
    }

    @Test
    fun aDraftOpensForEditingWithItsPagesThenTheCameraTile() {
        signInMarie()
        val a = openAdd().get()
        addPage(a, Color.RED)
        addPage(a, Color.GREEN)
        a.findViewById<EditText>(R.id.my_input_nom).setText("Facture mars")
        a.findViewById<View>(R.id.imgValidate).performClick()
        // The positive button saves a draft instead of sending.
        press(DialogInterface.BUTTON_POSITIVE)
        waitFor { documents().isNotEmpty() }
        val draft = documents().single()
        assertEquals("STATUT_BROUILLON", draft.statut)
        val next = openAdd()
        // Once one document is stored, the next new document defaults to "Document 1".
        assertEquals("Document 1", text(next.get(), R.id.my_input_nom))
        next.pause().stop().destroy()

        val e = openAdd(draft.id).get()
        // Two stored pages plus the camera tile make three tiles.
        waitFor { tiles(e).adapter!!.itemCount == 3 }
        assertEquals(listOf("Facture mars", "Pharmacie des Écoles", "Secteur d'activité"),
            listOf(text(e, R.id.my_input_nom), text(e, R.id.my_dossier_spinner), text(e, R.id.my_axe_spinner)))
        // Page tiles show their image; the camera tile's image view is gone.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE), (0..2).map { tile(e, it).findViewById<View>(R.id.item_list_ajout_image).visibility })
        assertEquals(View.VISIBLE, tile(e, 2).findViewById<View>(R.id.item_list_ajout_cap).visibility)
        e.findViewById<EditText>(R.id.my_input_nom).setText("Facture avril")
        e.findViewById<View>(R.id.imgValidate).performClick()
        press(DialogInterface.BUTTON_POSITIVE)
        waitFor { documents().single().titre == "Facture avril" }
        // Saving the edited draft keeps its one row and its two pages; nothing is duplicated.
        assertEquals(2, offMain { db.pageDao().getPageListByDocumentId(draft.id) }.size)
    }

    @Test
    fun scrollingAStoredDraftsTilesKeepsThePagesAndTheCameraTileLast() {
        signInOnServer("marie", "secret1")
        val draft = Document("Relevés").apply { username = "marie" }
        // Eleven pages, ranges 0 to 10, each with a real JPEG file.
        offMain { db.documentDao().insertDocument(draft); db.pageDao().insertPage((0..10).map { n -> Page(n).apply { documentId = draft.id; link = jpeg() } }) }
        val list = tiles(openAdd(draft.id).get())
        // Eleven pages plus the camera tile make twelve items.
        waitFor { list.adapter!!.itemCount == 12 }
        // one row shows at a time: down to the camera tile and back, the views are reused for other tiles
        for (dy in listOf(50, -50)) repeat(20) { list.scrollBy(0, dy); idle() }
        // After scrolling down and back, the list is at its first item again.
        assertEquals(0, list.getChildAdapterPosition(list.getChildAt(0)))
        // For each visible child, the camera button must be shown exactly when that child is item
        // 11, so a recycled view never keeps it.
        assertEquals((0 until list.childCount).map { list.getChildAdapterPosition(list.getChildAt(it)) == 11 },
            (0 until list.childCount).map { list.getChildAt(it).findViewById<View>(R.id.item_list_ajout_cap).isShown })
    }

    @Test
    fun aPictureSlightlyOverTheByteLimitKeepsMostOfItsDetail() {
        signInOnServer("marie", "secret1")
        val a = openAdd().get()
        val picture = noise(1340, 1340) // 2.5 MB, a quarter over the limit: compressed lightly
        addPage(a, picture = picture)
        val page = (tiles(a).adapter!!.dataSet[0] as Page).link
        // The stored page must keep over three quarters of the input's bytes: a 2,500,000-byte
        // picture must leave a page above 1,875,000 bytes.
        assertTrue(File(page).length() > File(picture).length() * 3 / 4)
    }

    @Test
    fun mistakesShowTheirAlertsAndSaveNothing() {
        signInMarie()
        val c = openAdd()
        val a = c.get()
        // Taps validate, chooses to send, reads the alert's message and closes it with the
        // positive button.
        fun validate(): String {
            a.findViewById<View>(R.id.imgValidate).performClick()
            press(DialogInterface.BUTTON_NEUTRAL)
            return message().also { press(DialogInterface.BUTTON_POSITIVE) }
        }
        // With no page the alert is error_aucune_page; after one page is added, an empty name
        // gives error_aucun_nom.
        assertEquals(a.getString(R.string.error_aucune_page), validate())
        addPage(a, Color.RED)
        a.findViewById<EditText>(R.id.my_input_nom).setText("")
        assertEquals(a.getString(R.string.error_aucun_nom), validate())
        val page = (tiles(a).adapter!!.dataSet[0] as Page).link
        a.onBackPressed()
        assertEquals(a.getString(R.string.back_msg_confirmation), message())
        press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(a.isFinishing)
        // Leaving with confirmation finishes the screen and deletes the page's file.
        assertFalse(File(page).exists())
        c.pause().stop().destroy()

        // With no dossier stored, both sending and saving a draft stop on error_aucun_dossier.
        offMain { db.dossierDao().deleteAllDossiers() }
        val b = openAdd().get()
        addPage(b, Color.RED)
        b.findViewById<View>(R.id.imgValidate).performClick()
        press(DialogInterface.BUTTON_NEUTRAL)
        assertEquals(b.getString(R.string.error_aucun_dossier), message())
        press(DialogInterface.BUTTON_POSITIVE)
        b.findViewById<View>(R.id.imgValidate).performClick()
        press(DialogInterface.BUTTON_POSITIVE) // "non": as a draft
        assertEquals(b.getString(R.string.error_aucun_dossier), message())
        assertFalse(b.isFinishing)
        // None of the attempts stored a document.
        assertEquals(listOf<Document>(), documents())
    }

    @Test
    fun theDossierIsChosenByPopupUpToTenElseBySearch() {
        // Waits until twelve dossiers are stored for this user.
        signIn("paul", "secret2") { offMain { db.dossierDao().getDossiers("paul").size } == 12 }
        val c = openAdd()
        assertTrue(shownWithWidth(c.get(), R.id.my_dossier_spinner, R.id.my_dossier_spinner_btn))
        c.get().findViewById<View>(R.id.my_dossier_spinner_btn).performClick()
        val search = shadowOf(c.get()).nextStartedActivity
        assertEquals(SearchableActivity::class.java.name, search.component!!.className)
        // With twelve dossiers the button opens the search screen, passing all twelve.
        assertEquals(12, (search.getSerializableExtra("INTENT_SEARCH_ARRAY") as List<*>).size)
        c.pause().stop().destroy()

        offMain {
            val five = db.dossierDao().getDossiers("paul").filter { it.id in listOf("2002", "2003", "2004", "2005", "2006") }
            db.dossierDao().deleteAllDossiers()
            // Keeps only five dossiers, so the next screen offers them in a popup.
            db.dossierDao().insertDossier(*five.toTypedArray())
        }
        val f = openAdd()
        val a = f.get()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ic_more_dossier).visibility)
        a.findViewById<View>(R.id.my_dossier_spinner_btn).performClick()
        // The popup lists exactly the five dossiers kept.
        assertEquals(5, ShadowPopupMenu.getLatestPopupMenu().menu.size())
        pickInPopup("Hôtel Belle Époque")
        waitFor { a.findViewById<View>(R.id.ajout_progresseAjoutActivity).visibility == View.GONE }
        assertEquals("Hôtel Belle Époque", text(a, R.id.my_dossier_spinner))
        assertTrue(shownWithWidth(a, R.id.my_dossier_spinner, R.id.my_axe_spinner, R.id.my_axe_spinner_btn))
        a.findViewById<View>(R.id.my_axe_spinner_btn).performClick()
        // The chosen dossier's axes fill a popup of four entries.
        assertEquals(4, ShadowPopupMenu.getLatestPopupMenu().menu.size())

        fun garageAxeCalls() = server.calls.count { it.startsWith("GET /api/dossiers/2003/axes") }
        // Axe requests for dossier 2003 are counted before the search choice, so the wait below
        // checks only the new ones.
        val before = garageAxeCalls()
        choose(f, search(f, R.id.ic_search_dossier), "Garage du Centre")
        // the choice reloads the dossiers, whose arrival synchronises the dossier's axes a second time
        waitFor { garageAxeCalls() == before + 2 }
        idle()
        a.findViewById<View>(R.id.my_dossier_spinner_btn).performClick()
        // After the search choice the dossier popup still lists five entries.
        assertEquals(5, ShadowPopupMenu.getLatestPopupMenu().menu.size())
    }

    /** Long-presses tile [from] and moves it past the left edge of tile [to], through the list's touch handling. */
    private fun drag(a: Activity, from: Int, to: Int) {
        // The drag starts at the centre of the tile being moved.
        val (x0, y) = tile(a, from).let { it.left + it.width / 2f to it.top + it.height / 2f }
        // The drop point lies 5 pixels inside the left edge of the target tile.
        val x1 = tile(a, to).left + 5f
        // One down time is shared by every event, so they form a single gesture.
        val t = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float, ms: Long) {
            tiles(a).dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)) // the long press, the moves, the drop's animation
        }
        // Holding 800 ms before moving lets the long press start the drag.
        touch(MotionEvent.ACTION_DOWN, x0, 800)
        // Ten moves of 20 ms each step evenly: from x0 = 150 toward x1 = 5, the first move lands
        // at 135.5 and the fifth at 77.5.
        for (k in 1..10) touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * k / 10, 20)
        touch(MotionEvent.ACTION_UP, x1, 1000)
    }
}
