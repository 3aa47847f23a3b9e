package com.alletro.lib

import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.alletro.lib.data.AppDatabase
import com.alletro.lib.data.entities.Document
import com.alletro.lib.data.entities.Dossier
import com.alletro.lib.ui.login.LoginActivity
import com.alletro.lib.ui.main.MainActivity
import com.alletro.lib.utils.PreferencesHelper
import com.alletro.lib.utils.StringUtils
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class LoginTest : AppTest() {


    @Test
    fun rightCredentialsOpenMainWithTheUsersNameAndDossiers() {
        openLogin().signIn("marie", "secret1")
        val started = nextStarted()
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertEquals("marie", PreferencesHelper.getPreference("GET_USERNAME_KEY", ""))
        assertTrue(!StringUtils.isEmptyToken() && StringUtils.isValidateToken())
        val dao = AppDatabase(app).dossierDao()
        waitFor { offMain { dao.getDossiers("marie") }.map { it.id } == listOf("1001") }

        val main = open<MainActivity>(started)
        shadowOf(main).clickMenuItem(android.R.id.home)
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        val header = main.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<TextView>(R.id.nom_prenom)
        val frame = main.window.decorView.let { v -> Canvas(Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)) }
        // Robolectric draws no frames by itself: each frame here is what the screen's draw pass would run
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); main.window.decorView.draw(frame); drawer.isDrawerOpen(GravityCompat.START) }
        assertEquals("Marie Dupont", header.text.toString())
    }

    @Test
    fun aSecondUserSigningInWipesTheFirstUsersData() {
        signInOnServer("marie", "secret1")
        val db = AppDatabase(app)
        offMain { db.dossierDao().insertDossier(Dossier("Pharmacie des Écoles").apply { id = "1001"; username = "marie" }); db.documentDao().insertDocument(Document("facture").apply { username = "marie" }) }
        openLogin().signIn("paul", "secret2")
        nextStarted()
        waitFor { offMain { db.dossierDao().getDossiers("paul") }.size == 12 }
        assertEquals(listOf<Any>(), offMain { db.dossierDao().getDossiers("marie") + db.documentDao().getDocuments() })
    }

    @Test
    fun mistakesShowTheirAlerts() {
        val login = openLogin()
        fun alertAfter(username: String, password: String): String {
            login.signIn(username, password)
            var dialog: AlertDialog? = null
            waitFor { dialog = (ShadowDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing }; dialog != null }
            val message = dialog!!.findViewById<TextView>(android.R.id.message)!!.text.toString()
            dialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            return message
        }
        assertEquals(login.getString(R.string.error_identifiant_required), alertAfter("", "secret1"))
        assertEquals(login.getString(R.string.error_identifiant_required), alertAfter("marie", ""))
        assertEquals(login.getString(R.string.error_login), alertAfter("marie", "faux"))
        server.failAuthWith500 = true
        assertEquals(login.getString(R.string.error_internal), alertAfter("marie", "secret1"))
        server.failAuthWith500 = false
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertEquals(login.getString(R.string.error_inetrnet), alertAfter("marie", "secret1"))
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
