/*
 * Drives LoginActivity as a user would, against the stub server. Correct credentials start
 * MainActivity and store the username, a valid token and the full name fetched afterwards. A
 * second user signing in removes the first user's dossiers and documents from the database. Each
 * wrong input, a server failure and a missing network show their own alert, and none of them
 * starts an activity.
 */
package com.alletro.lib

import android.content.DialogInterface
import android.net.ConnectivityManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.alletro.lib.data.entities.Document
import com.alletro.lib.data.entities.Dossier
import com.alletro.lib.ui.main.MainActivity
import com.alletro.lib.utils.PreferencesHelper
import com.alletro.lib.utils.StringUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class LoginTest : AppTest() {

    @Test
    fun rightCredentialsOpenMainWithTheUsersNameAndDossiers() {
        // Sign-in counts as synced once marie's dossiers in the database are exactly the one with
        // id "1001".
        val started = signIn("marie", "secret1") { offMain { db.dossierDao().getDossiers("marie") }.map { it.id } == listOf("1001") }
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertEquals("marie", PreferencesHelper.getPreference("GET_USERNAME_KEY", ""))
        // A token was stored and it has not yet expired.
        assertTrue(!StringUtils.isEmptyToken() && StringUtils.isValidateToken())
        waitFor { PreferencesHelper.getPreference("NOM_PRENOM_KEY", "") == "Marie Dupont" }
    }

    @Test
    fun aSecondUserSigningInWipesTheFirstUsersData() {
        signInOnServer("marie", "secret1")
        // Marie's rows are written straight into the database, so only paul's sign-in can remove
        // them.
        offMain { db.dossierDao().insertDossier(Dossier("Pharmacie des Écoles").apply { id = "1001"; username = "marie" }); db.documentDao().insertDocument(Document("facture").apply { username = "marie" }) }
        // Waiting for paul's 12 dossiers means the sync has finished before marie's rows are
        // checked.
        signIn("paul", "secret2") { offMain { db.dossierDao().getDossiers("paul") }.size == 12 }
        assertEquals(listOf<Any>(), offMain { db.dossierDao().getDossiers("marie") + db.documentDao().getDocuments() })
    }

    @Test
    fun mistakesShowTheirAlerts() {
        val login = openLogin()
        fun alertAfter(username: String, password: String): String {
            login.signIn(username, password)
            var dialog: AlertDialog? = null
            // Only a dialog still showing counts, so the alert dismissed after the previous
            // attempt is not matched again.
            waitFor { dialog = (ShadowDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing }; dialog != null }
            val message = dialog!!.findViewById<TextView>(android.R.id.message)!!.text.toString()
            dialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            return message
        }
        // An empty username and an empty password both give the same required-field message.
        assertEquals(login.getString(R.string.error_identifiant_required), alertAfter("", "secret1"))
        assertEquals(login.getString(R.string.error_identifiant_required), alertAfter("marie", ""))
        assertEquals(login.getString(R.string.error_login), alertAfter("marie", "faux"))
        server.failAuthWith500 = true
        // A 500 from the token endpoint gives the internal-error message rather than the
        // wrong-credentials one.
        assertEquals(login.getString(R.string.error_internal), alertAfter("marie", "secret1"))
        server.failAuthWith500 = false
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertEquals(login.getString(R.string.error_inetrnet), alertAfter("marie", "secret1"))
        // No attempt, whether rejected locally or by the server, started an activity.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
