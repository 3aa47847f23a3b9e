/*
 * Bridges AxeValeurDao to the asynchronous AxeValeurDataSource. Each write is queued on the disk
 * executor, and the caller gets no result or error back. Each read runs its query there and posts
 * the outcome to the main thread through a callback. getAllAxeValeur and
 * getAxeValeurByAxeDossierIds differ only in the query they pass to one shared loader.
 */
package com.alletro.lib.data.local.axevaleur

import com.alletro.lib.data.AppExecutors
import com.alletro.lib.data.entities.AxeValeur
import com.alletro.lib.data.repository.axevaleur.AxeValeurDataSource

/**
 * Concrete implementation of an [AxeValeurDataSource] as a db.
 */
class AxeValeurLocalDataSource private constructor(
    val appExecutors: AppExecutors,
    val axeValeurDao: AxeValeurDao
) : AxeValeurDataSource {

    override fun saveAxeValeur(axeValeur: AxeValeur) {
        appExecutors.diskIO.execute { axeValeurDao.insertAxeValeur(axeValeur) }
    }

    override fun updateAxeValeur(axeValeur: AxeValeur) {
        appExecutors.diskIO.execute { axeValeurDao.updateAxeValeur(axeValeur) }
    }

    override fun getAllAxeValeur(callback: AxeValeurDataSource.LoadAxeValeursCallback) {
        loadAxeValeurs(callback) { axeValeurDao.getAxeValeur() }
    }

    override fun getAxeValeurByAxeDossierIds(callback: AxeValeurDataSource.LoadAxeValeursCallback, axeId: String, dossierId: String) {
        loadAxeValeurs(callback) { axeValeurDao.getAxeValeurByAxeDossierIds(axeId, dossierId) }
    }

    override fun deleteAllAxeValeur() {
        appExecutors.diskIO.execute { axeValeurDao.deleteAllAxeValeur() }
    }

    /**
     * Runs load off the main thread, then switches to the main executor. An empty list calls
     * onDataNotAvailableAxeValeur; any other list calls onAxeValeursLoaded.
     */
    private fun loadAxeValeurs(callback: AxeValeurDataSource.LoadAxeValeursCallback, load: () -> List<AxeValeur>) {
        appExecutors.diskIO.execute {
            val axeValeurs = load()
            appExecutors.mainThread.execute {
                if (axeValeurs.isEmpty()) callback.onDataNotAvailableAxeValeur()
                else callback.onAxeValeursLoaded(axeValeurs)
            }
        }
    }

    companion object {
        private var INSTANCE: AxeValeurLocalDataSource? = null

        @JvmStatic
        fun getInstance(appExecutors: AppExecutors, axeValeurDao: AxeValeurDao): AxeValeurLocalDataSource {
            // Locks the companion so two threads cannot both create an instance. Whichever call
            // gets there first fixes the executors and DAO for good.
            synchronized(this) {
                if (INSTANCE == null) {
                    INSTANCE = AxeValeurLocalDataSource(appExecutors, axeValeurDao)
                }
                return INSTANCE!!
            }
        }
    }
}
