/*
 * Declares Dossier storage. Dossiers are looked up per username, and the result comes through
 * LoadDossiersCallback as a list or a no-data signal rather than as a return value.
 */
package com.alletro.lib.data.repository.dossier

import com.alletro.lib.data.entities.Dossier

/**
 * Main entry point for accessing Dossier data
 */

interface DossierDataSource {
    fun saveDossier(dossier: Dossier)
    fun updateDossier(dossier: Dossier)

    fun getDossierByUsername(callback: LoadDossiersCallback, username: String)

    fun deleteAllDossiers()

    interface LoadDossiersCallback {

        fun onDossiersLoaded(dossiers: List<Dossier>)

        fun onDataNotAvailableDossier()
    }
}
