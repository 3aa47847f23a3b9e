/*
 * Checks what dossierManager's sync stores in the local Room tables. Dossiers are stored on
 * sign-in. Then a dossier's axes and axe values are stored, either when asked for directly with
 * syncroAxe or after a server query that returns a single dossier.
 */
package com.alletro.lib

import com.alletro.lib.data.local.dossier.DossierLocalDataSource
import com.alletro.lib.utils.GlobalInstances
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SyncTest : AppTest() {

    @Test
    fun signInStoresTheDossiersAndChoosingOneStoresItsAxesAndValues() {
        signIn("paul", "secret2") { offMain { db.dossierDao().getDossiers("paul") }.size == 12 }
        assertTrue(offMain { db.dossierDao().getDossiers("paul") }.map { it.nom }.contains("Fleuriste Les Jardins d'Hélène"))

        // Asks for dossier 2004's axes and values, then waits for its 16 values, spread as 11, 1
        // and 4 over three axes.
        GlobalInstances.dossierManager.syncroAxe(offMain { db.dossierDao().getDossierById("2004") }!!, db)
        waitFor { offMain { db.axeValeurDao().getAxeValeur() }.size == 16 }
        val axes = offMain { db.axeDao().getAxeByDossierId("2004") }
        val got = axes.associate { a -> a.intitule to offMain { db.axeValeurDao().getAxeValeurByAxeDossierIds(a.id, "2004") }.map { it.intitule } }
        assertEquals(listOf(11, 1, 4), listOf("Service", "Étage", "Saison").map { got[it]!!.size })
        assertEquals(listOf("Rez-de-chaussée"), got["Étage"])
    }

    @Test
    fun aQueryStoresTheServersAnswerAndTheAxesOfASingleDossier() {
        signIn("paul", "secret2") { offMain { db.dossierDao().getDossiers("paul") }.size == 12 }
        // Empties the local dossiers so only what the query brings back gets stored.
        DossierLocalDataSource.getInstance(GlobalInstances.appExecutors, db.dossierDao()).deleteAllDossiers()
        // The query matches one dossier on the server, whose axes and values are then stored too,
        // hence the wait for 16 values.
        GlobalInstances.dossierManager.syncroDossier(db, "belle époque")
        waitFor { offMain { db.axeValeurDao().getAxeValeur() }.size == 16 }
        assertEquals(listOf("Hôtel Belle Époque"), offMain { db.dossierDao().getDossiers("paul") }.map { it.nom })
        assertEquals(setOf("Service", "Étage", "Saison"), offMain { db.axeDao().getAxeByDossierId("2004") }.map { it.intitule }.toSet())
    }
}
