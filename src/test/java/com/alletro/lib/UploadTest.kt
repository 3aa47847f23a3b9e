/*
 * Checks how outbox documents reach the server. Saving a document with the outbox status through
 * DocumentLocalDataSource while MainActivity is open leads to an upload, and the test polls the
 * stored status until it becomes sent (STATUT_ENVOYER) or draft (STATUT_BROUILLON). The server's
 * recorded scans show what arrived, and the stored msgError holds each failure's message. Network
 * state is set on Robolectric's ConnectivityManager shadow. One case points the capture.api.url
 * system property at a closed port.
 */
package com.alletro.lib

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alletro.lib.data.entities.Document
import com.alletro.lib.data.entities.Dossier
import com.alletro.lib.data.local.document.DocumentLocalDataSource
import com.alletro.lib.data.remote.document.DocumentManager
import com.alletro.lib.ui.document.AjouterDocumentActivity
import com.alletro.lib.ui.main.MainActivity
import com.alletro.lib.utils.GlobalInstances
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo
import java.net.ServerSocket

class UploadTest : AppTest() {

    /** Validates a document into the outbox as the add screen's finalSave does. */
    private fun send(titre: String, dossierId: String = "2001", pagePdf: String = pdf("doc")) = Document(titre).apply {
        statut = "STATUT_BOITE_ENVOI"
        username = "paul"
        this.pagePdf = pagePdf
        dossier = Dossier("Dossier").also { it.id = dossierId }
        DocumentLocalDataSource.getInstance(GlobalInstances.appExecutors, GlobalInstances.db!!.documentDao(), GlobalInstances.db!!.pageDao())
            .saveDocument(this)
    }

    /**
     * Reads the stored copy again by id, off the main thread.
     */
    private fun reloaded(doc: Document) = offMain { db.documentDao().getDocumentById(doc.id) }

    private fun statutOf(doc: Document) = reloaded(doc)?.statut

    /**
     * Sets the shadow's active network to Wi-Fi, either connected or disconnected.
     */
    private fun setOnline(online: Boolean) = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(if (online) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, if (online) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED))

    @Test
    fun anOutboxDocumentIsSentWithItsSendDateFromTheMainScreen() {
        val main = open<MainActivity>(signIn("paul", "secret2"))
        // Scans the server had already received are skipped when checking what this upload sent.
        val sent = server.scans.size
        val doc = send("Facture janvier")
        waitFor { statutOf(doc) == "STATUT_ENVOYER" }
        assertEquals(listOf("Facture janvier"), server.scans.drop(sent).map { it["nom"].asString })
        // The send date must be the time of sending, so it falls within the last minute.
        assertTrue(reloaded(doc)!!.date_envoi.toLong() > System.currentTimeMillis() - 60_000)
        // the update check (Play Core) and the tracking (Firebase Analytics) ran on the way without harm
        assertFalse(main.isFinishing)
    }

    @Test
    fun everyFailureSendsTheDocumentBackToDraftsWithItsMessage() {
        val main = open<MainActivity>(signIn("paul", "secret2"))
        // Binds port 0 to get a free port and then closes the socket, so a later connection there
        // is refused.
        val closed = ServerSocket(0).use { it.localPort }
        // Pairs each title with the message its failure must leave. Dossier 1001 is refused with
        // 403 and the rights text, and an empty title gives 400 Bad Request. The larger PDF gives
        // the size error, and the closed server gives a message containing its port.
        val cases = listOf(
            "Facture 403" to main.getString(R.string.error_msg_scan_api, "403", main.getString(R.string.error_msg_scan_api_droit)),
            "" to main.getString(R.string.error_msg_scan_api, "400", "Bad Request"),
            "Trop lourd" to main.getString(R.string.error_pdf_size),
            "Serveur fermé" to ":$closed")
        val apiUrl = System.getProperty("capture.api.url")
        for ((titre, message) in cases) {
            if (titre == "Serveur fermé") System.setProperty("capture.api.url", "http://127.0.0.1:$closed/api/")
            val doc = try {
                send(titre, if (titre == "Facture 403") "1001" else "2001", if (titre == "Trop lourd") pdf("big", 1700) else pdf("doc"))
                    .also { d -> waitFor { statutOf(d) == "STATUT_BROUILLON" } }
            } finally {
                // Restored in finally, so the later cases and tests reach the test server again
                // even if the wait fails.
                System.setProperty("capture.api.url", apiUrl)
            }
            val m = reloaded(doc)!!.msgError
            // The stored message only has to contain the expected one; the assertion text shows
            // both.
            assertTrue(m + " / " + message, m.contains(message))
        }

        // tapped in the drafts list, the draft opens on its edit screen, which shows the rights message
        val list = main.findViewById<RecyclerView>(R.id.list)
        var item: View? = null
        // Polls the drafts list until the row of the 403 document is laid out.
        waitFor { item = (0 until list.childCount).map(list::getChildAt).firstOrNull { it.findViewById<TextView>(R.id.item_titre).text.contains("Facture 403") }; item != null }
        item!!.performClick()
        val edit = open<AjouterDocumentActivity>(nextStarted())
        // The edit screen must show exactly the first case's message.
        waitFor { edit.findViewById<TextView>(R.id.text_scan_error).text.toString() == cases[0].second }
    }

    @Test
    fun offlineTheDocumentWaitsInTheOutboxUntilTheNetworkComesBack() {
        open<MainActivity>(signIn("paul", "secret2"))
        // The device goes offline before saving, so the document must stay in the outbox.
        setOnline(false)
        val sent = server.scans.size
        val doc = send("Facture mars")
        waitFor { statutOf(doc) == "STATUT_BOITE_ENVOI" }
        shadowOf(Looper.getMainLooper()).idle() // the save's notice reaches the lists, which upload only when online
        // No upload may be in progress while offline.
        assertFalse(DocumentManager.isUploading)

        setOnline(true)
        val callbacks = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).networkCallbacks
        // Fires every registered network callback as if a network had come up, which starts the
        // waiting upload.
        callbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        waitFor { statutOf(doc) == "STATUT_ENVOYER" }
        // Exactly one scan, this document, reached the server after reconnection.
        assertEquals(listOf("Facture mars"), server.scans.drop(sent).map { it["nom"].asString })
    }
}
