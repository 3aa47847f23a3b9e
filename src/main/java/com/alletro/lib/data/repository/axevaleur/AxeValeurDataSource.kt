/*
 * Declares callback-based storage for AxeValeur records. Reads, whether of everything or filtered
 * by both an axe id and a dossier id, answer through LoadAxeValeursCallback with a list or a
 * no-data signal.
 */
package com.alletro.lib.data.repository.axevaleur

import com.alletro.lib.data.entities.AxeValeur

/**
 * Main entry point for accessing AxeValeur data
 */

interface AxeValeurDataSource {
    fun saveAxeValeur(axeValeur: AxeValeur)
    fun updateAxeValeur(axeValeur: AxeValeur)

    fun getAllAxeValeur(callback: LoadAxeValeursCallback)
    fun getAxeValeurByAxeDossierIds(callback: LoadAxeValeursCallback, axeId: String, dossierId: String)

    fun deleteAllAxeValeur()

    interface LoadAxeValeursCallback {

        fun onAxeValeursLoaded(axeValeurs: List<AxeValeur>)

        fun onDataNotAvailableAxeValeur()
    }
}
