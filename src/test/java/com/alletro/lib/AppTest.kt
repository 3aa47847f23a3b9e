package com.alletro.lib

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.alletro.lib.data.AppDatabase
import com.alletro.lib.data.entities.User
import com.alletro.lib.data.local.axe.AxeLocalDataSource
import com.alletro.lib.data.local.axevaleur.AxeValeurLocalDataSource
import com.alletro.lib.data.local.document.DocumentLocalDataSource
import com.alletro.lib.data.local.dossier.DossierLocalDataSource
import com.alletro.lib.data.local.page.PageLocalDataSource
import com.alletro.lib.data.remote.ApiService
import com.alletro.lib.data.remote.document.DocumentManager
import com.alletro.lib.data.remote.dossier.DossierManager
import com.alletro.lib.data.remote.user.UserManager
import com.alletro.lib.ui.login.LoginActivity
import com.alletro.lib.utils.GlobalInstances
import com.alletro.lib.utils.PreferencesHelper
import com.itextpdf.text.Image
import com.itextpdf.text.Paragraph
import com.itextpdf.text.pdf.PdfWriter
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.FutureTask
import kotlin.random.Random
import okhttp3.OkHttpClient
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** Runs [block] on a thread of its own (Room and blocking calls refuse the main thread) and returns its result. */
fun <T> offMain(block: () -> T): T = FutureTask(block).also { Thread(it).start() }.get()

/** Signs in on the server with the app's own API client and stores the tokens as the sign-in does. */
fun signInOnServer(username: String, password: String) {
    val u = User().apply { this.username = username; this.password = password }
    // The token call blocks, so it runs off the main thread. body()!! fails the test if the server
    // answers without a body.
    val tokens = offMain { GlobalInstances.mApiuser.generateToken(u.clientSecret, u.clientId, u.grantType, password, username).execute().body()!! }
    u.setUsernameInPreferences(u)
    u.setTokenInPreferences(tokens)
}

/** Types the credentials into the sign-in screen's views and taps "suivant". */
fun LoginActivity.signIn(username: String, password: String) {
    findViewById<EditText>(R.id.editTextIdentifiant).setText(username)
    findViewById<EditText>(R.id.editTextMotDePasse).setText(password)
    findViewById<View>(R.id.btn_suivant).performClick()
}

/** Base of the tests: the app as Robolectric starts it, the stand-in server, and the statics reset. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        /**
         * The server starts once, when the class is loaded, and every test shares it. resetStatics
         * puts back the settings a test may change.
         */
        val server: StubServer = StubServer.start().pointApp()
    }

    val app: MobileApp get() = RuntimeEnvironment.getApplication() as MobileApp

    /** The app's database, as the app opens it. */
    val db: AppDatabase get() = AppDatabase(app)

    @Before
    fun resetStatics() {
        // the previous test's HTTP calls end first: their callbacks would make the data sources below again, on its database
        val http = (ApiService::class.java.getDeclaredField("builder").apply { isAccessible = true }.get(null) as OkHttpClient.Builder).build()
        waitFor { http.dispatcher().runningCallsCount() == 0 }
        for (c in listOf(AppDatabase::class.java, PreferencesHelper::class.java)) {
            // Clearing these singletons makes the next getInstance build on this test's
            // application, not on the previous test's.
            c.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        for (c in listOf(DocumentLocalDataSource::class.java, DossierLocalDataSource::class.java, AxeLocalDataSource::class.java,
            AxeValeurLocalDataSource::class.java, PageLocalDataSource::class.java)) {
            c.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        }
        // Initialisation comes after the instance is cleared and before anything reads a
        // preference.
        PreferencesHelper.init(app)
        GlobalInstances.user = User()
        GlobalInstances.activity = null
        GlobalInstances.db = null
        GlobalInstances.curentFragment = null
        GlobalInstances.IS_LOGOUT_CALLED = false
        GlobalInstances.userManager = UserManager()
        GlobalInstances.dossierManager = DossierManager()
        GlobalInstances.documentManager = DocumentManager()
        DocumentManager.isUploading = false
        // These are the server settings tests change: the auth failure switch and the token
        // lifetimes, in seconds.
        server.failAuthWith500 = false
        server.accessTokenSeconds = 300
        server.refreshTokenSeconds = 1800
    }

    /** Runs what the main looper holds until [done], waiting for the app's threads, at most 30 s. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (true) {
            // Idling first runs the main-thread callbacks the app's threads have posted, so done()
            // sees their effects.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // After 30 s the test fails with "timed out" instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** The next activity the app starts, once it has. */
    fun nextStarted(): Intent {
        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns, so each call yields the following
        // start.
        waitFor { intent = shadowOf(app).nextStartedActivity; intent != null }
        return intent!!
    }

    /** Opens an activity from an intent the app made, as Android would. */
    fun <T : Activity> open(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        // setup() takes the activity through create, start and resume, as a real launch would.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** A real PDF in the app's files dir: one line of text, or a noise image of [side] px (incompressible). */
    fun pdf(name: String, side: Int = 0): String {
        val file = File(app.filesDir, "$name.pdf")
        val pdf = com.itextpdf.text.Document()
        PdfWriter.getInstance(pdf, FileOutputStream(file))
        pdf.open()
        // The image is raw RGB: 3 components of 8 bits, so side 500 needs 750000 bytes. Random(1)
        // gives the same noise on every run.
        pdf.add(if (side == 0) Paragraph(name) else Image.getInstance(side, side, 3, 8, Random(1).nextBytes(side * side * 3)))
        pdf.close()
        return file.path
    }

    /** A real JPEG of [w] x [h] px in one [color], in the app's cache dir: its path. */
    fun jpeg(color: Int = Color.GRAY, w: Int = 60, h: Int = 80): String = File.createTempFile("page", ".jpg", app.cacheDir).apply {
        val b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        outputStream().use { b.compress(Bitmap.CompressFormat.JPEG, 95, it) }
    }.path

    /** A JPEG of [w] x [h] px of random colours at quality 100 (about 1.4 MB a megapixel), in the app's cache dir: its path. */
    fun noise(w: Int, h: Int): String = File.createTempFile("noise", ".jpg", app.cacheDir).apply {
        val b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        // OR-ing in Color.BLACK sets alpha to 0xFF, keeping each pixel opaque while its colour
        // stays random.
        Random(1).let { r -> b.setPixels(IntArray(w * h) { r.nextInt() or Color.BLACK }, 0, w, 0, 0, w, h) }
        outputStream().use { b.compress(Bitmap.CompressFormat.JPEG, 100, it) }
    }.path

    fun openLogin(): LoginActivity = open(Intent(app, LoginActivity::class.java))

    /** Signs in on LoginActivity as the user does and waits until [synced]: the MainActivity that the app starts. */
    fun signIn(username: String, password: String, synced: () -> Boolean = { true }): Intent {
        openLogin().signIn(username, password)
        // The start is taken before waiting on synced, so synced may depend on work MainActivity
        // begins.
        return nextStarted().also { waitFor(synced) }
    }

    /** The launcher activity that the manifest names, started as Android starts it. */
    fun <T : Activity> launch(): T = open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
}
