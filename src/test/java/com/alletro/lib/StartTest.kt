/*
 * Checks where SplashActivity routes on launch. It opens login when the stored refresh token has
 * expired or no token is stored, and MainActivity when the token is valid. In that case an old
 * sent document is dropped and a recent one kept.
 */
package com.alletro.lib

import android.widget.TextView
import com.alletro.lib.data.entities.Document
import com.alletro.lib.ui.login.LoginActivity
import com.alletro.lib.ui.main.MainActivity
import com.alletro.lib.ui.splash.SplashActivity
import com.alletro.lib.utils.GlobalInstances
import org.junit.Assert.assertEquals
import org.junit.Test

class StartTest : AppTest() {

    @Test
    fun withExpiredRefreshTokenOrWithoutTokenTheSplashOpensLogin() {
        // Refresh tokens issued now expired a minute ago.
        server.refreshTokenSeconds = -60
        signInOnServer("marie", "secret1")
        val splash = launch<SplashActivity>()
        assertEquals("Version 2.1.18", splash.findViewById<TextView>(R.id.app_version_label).text.toString())
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)

        // Removes the stored token entirely for the second launch.
        GlobalInstances.user.setTokenInPreferences(null)
        launch<SplashActivity>()
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun withValidTokenTheSplashDropsOldSentDocumentsAndOpensMain() {
        signInOnServer("marie", "secret1")
        val dao = db.documentDao()
        val day = 24 * 3600 * 1000L
        for ((titre, age) in listOf("ancien" to 100 * day, "récent" to 10 * day)) {
            // Sent documents whose date_envoi, in milliseconds as text, lies 100 and 10 days back.
            val doc = Document(titre).apply { username = "marie"; statut = "STATUT_ENVOYER"; date_envoi = (System.currentTimeMillis() - age).toString() }
            offMain { dao.insertDocument(doc) }
        }
        launch<SplashActivity>()
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        // stored at the declared schema version, so the next version's app opens it without wiping it
        assertEquals(58, offMain { db.openHelper.readableDatabase.version })
        // Only the 10-day-old document must remain once the splash's cleanup has run.
        waitFor { offMain { dao.getDocuments() }.map { it.titre } == listOf("récent") }
    }
}
