package com.alletro.lib

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.alletro.lib.data.AppDatabase
import com.alletro.lib.data.local.dossier.DossierLocalDataSource
import com.alletro.lib.ui.login.LoginActivity
import com.alletro.lib.ui.main.MainActivity
import com.alletro.lib.utils.GlobalInstances
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.FutureTask

/** Signs in on LoginActivity as the user does and opens the MainActivity the app then starts. */
fun AppTest.signIn(username: String, password: String): MainActivity {
    openLogin().signIn(username, password)
    return open(nextStarted())
}

/** Reads the app's database on its disk thread, after the work queued there before (Room refuses the main thread). */
fun <T> stored(read: (AppDatabase) -> T): T =
    FutureTask { read(GlobalInstances.db!!) }.also { GlobalInstances.appExecutors.diskIO.execute(it) }.get()

class SyncTest : AppTest() {

    private fun valeursByAxe(dossierId: String) = server.data.axes.filter { it.dossier == dossierId }
        .associate { a -> a.intitule to server.data.valeurs.filter { it.axe == a.id }.map { it.intitule }.sorted() }

    @Test
    fun signInStoresTheDossiersAndChoosingOneStoresItsAxesAndValues() {
        signIn("paul", "secret2")
        val names = server.data.dossiers.filter { it.owner == "paul" }.map { it.nom }.sorted()
        waitFor { stored { it.dossierDao().getDossiers("paul") }.size == 12 }
        assertEquals(names, stored { it.dossierDao().getDossiers("paul") }.map { it.nom }.sorted())
        assertTrue(names.contains("Fleuriste Les Jardins d'Hélène"))

        GlobalInstances.dossierManager.syncroAxe(stored { it.dossierDao().getDossierById("2004") }!!, GlobalInstances.db!!)
        waitFor { stored { it.axeValeurDao().getAxeValeur() }.size == 16 }
        val axes = stored { it.axeDao().getAxeByDossierId("2004") }
        val got = axes.associate { a -> a.intitule to stored { it.axeValeurDao().getAxeValeurByAxeDossierIds(a.id, "2004") }.map { it.intitule }.sorted() }
        assertEquals(valeursByAxe("2004"), got)
        assertEquals(listOf(11, 1, 4), listOf("Service", "Étage", "Saison").map { got[it]!!.size })
    }

    @Test
    fun aQueryStoresTheServersAnswerAndTheAxesOfASingleDossier() {
        signIn("paul", "secret2")
        waitFor { stored { it.dossierDao().getDossiers("paul") }.size == 12 }
        DossierLocalDataSource.getInstance(GlobalInstances.appExecutors, GlobalInstances.db!!.dossierDao()).deleteAllDossiers()
        GlobalInstances.dossierManager.syncroDossier(GlobalInstances.db!!, "belle époque")
        waitFor { stored { it.axeValeurDao().getAxeValeur() }.size == 16 }
        assertEquals(listOf("Hôtel Belle Époque"), stored { it.dossierDao().getDossiers("paul") }.map { it.nom })
        assertEquals(valeursByAxe("2004").keys, stored { it.axeDao().getAxeByDossierId("2004") }.map { it.intitule }.toSet())
    }
}
