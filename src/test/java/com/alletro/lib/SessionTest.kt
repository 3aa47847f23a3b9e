/*
 * Checks the session lifecycle of a signed-in user through the app's own managers and screens. It
 * covers token refresh after a 401, the reconnect prompt when refreshing fails, and logout from
 * the navigation drawer. mainOfPaul reaches MainActivity as a launcher start does, through
 * SplashActivity. Each test then inspects the test server's call log and the tokens stored in
 * preferences.
 */
package com.alletro.lib

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.alletro.lib.data.entities.User
import com.alletro.lib.ui.login.LoginActivity
import com.alletro.lib.ui.main.MainActivity
import com.alletro.lib.ui.splash.SplashActivity
import com.alletro.lib.utils.GlobalInstances
import com.alletro.lib.utils.PreferencesHelper
import com.alletro.lib.utils.StringUtils
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class SessionTest : AppTest() {

    /** Paul signed in, the app started from its launcher: the MainActivity the splash opens. */
    private fun mainOfPaul(): MainActivity {
        signInOnServer("paul", "secret2")
        launch<SplashActivity>()
        val main = open<MainActivity>(nextStarted())
        waitFor { PreferencesHelper.getPreference("NOM_PRENOM_KEY", "") == "Paul Martin" }   // the drafts list asks for the name
        return main
    }

    @Test
    fun anExpiredAccessTokenIsRefreshedOnceElseReconnectLogsOut() {
        val main = mainOfPaul()
        val access = PreferencesHelper.getPreference("ACCESS_TOKEN_KEY", "")
        // Only the access token is invalidated, so the stored refresh token still works.
        server.expireAccessTokens("paul")
        val n = server.calls.size
        GlobalInstances.dossierManager.syncroDossier(main.db, "")
        waitFor { offMain { main.db.dossierDao().getDossiers("paul") }.size == 12 }
        // Expects exactly one 401, one token refresh and one successful retry, so the refresh
        // happens once and does not loop.
        assertEquals(listOf("GET /api/dossiers -> 401", "POST /auth/token -> 200", "GET /api/dossiers -> 200"), server.calls.drop(n).filter { it.startsWith("GET /api/dossiers ->") || it.startsWith("POST /auth/token") })
        assertNotEquals(access, PreferencesHelper.getPreference("ACCESS_TOKEN_KEY", ""))

        server.expireAccessTokens("paul")
        // With both tokens invalid the refresh itself fails, which must end in the reconnect
        // dialog.
        server.expireRefreshTokens("paul")
        GlobalInstances.dossierManager.syncroDossier(main.db, "")
        var dialog: AlertDialog? = null
        // Polls for the newest dialog until it is showing.
        waitFor { dialog = (ShadowDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing }; dialog != null }
        assertEquals(main.getString(R.string.popup_reconnecte_title), dialog!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun logoutFromTheDrawerEndsTheSessionAndOpensLogin() {
        val main = mainOfPaul()
        val refresh = PreferencesHelper.getPreference("REFRESH_TOKEN_KEY", "")
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.list_navigation_menu_logout, 0)
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
        // Tokens are cleared in the background, so the test waits until both are empty.
        waitFor { StringUtils.isEmptyToken() && PreferencesHelper.getPreference("REFRESH_TOKEN_KEY", "").isEmpty() }
        val u = User()
        // The old refresh token, sent to the server directly, now gets 400, so logout also ended
        // it on the server.
        assertEquals(400, offMain { GlobalInstances.mApiuser.refreshToken(u.clientSecret, u.clientId, "refresh_token", refresh).execute().code() })
    }
}
