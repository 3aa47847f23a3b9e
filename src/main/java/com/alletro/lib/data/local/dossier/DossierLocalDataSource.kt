/*
 * Serves dossiers through DossierDataSource by running DossierDao calls on the disk executor.
 * Writes are queued and never confirmed. The username lookup runs in the background and reports
 * back on the main thread.
 */
package com.alletro.lib.data.local.dossier

import com.alletro.lib.data.AppExecutors
import com.alletro.lib.data.entities.Dossier
import com.alletro.lib.data.repository.dossier.DossierDataSource

/**
 * Concrete implementation of a [DossierDataSource] as a db.
 */
class DossierLocalDataSource private constructor(
    val appExecutors: AppExecutors,
    val dossierDao: DossierDao
) : DossierDataSource {

    override fun saveDossier(dossier: Dossier) {
        appExecutors.diskIO.execute { dossierDao.insertDossier(dossier) }
    }

    override fun updateDossier(dossier: Dossier) {
        appExecutors.diskIO.execute { dossierDao.updateDossier(dossier) }
    }

    override fun getDossierByUsername(callback: DossierDataSource.LoadDossiersCallback, username: String) {
        // The query runs on the disk executor, since Room refuses it on the main thread. Only the
        // delivery of the result hops back to the main executor, where an empty list becomes
        // onDataNotAvailableDossier.
        appExecutors.diskIO.execute {
            val dossiers = dossierDao.getDossiers(username)
            appExecutors.mainThread.execute {
                if (dossiers.isEmpty()) callback.onDataNotAvailableDossier()
                else callback.onDossiersLoaded(dossiers)
            }
        }
    }

    override fun deleteAllDossiers() {
        appExecutors.diskIO.execute { dossierDao.deleteAllDossiers() }
    }

    companion object {
        private var INSTANCE: DossierLocalDataSource? = null

        @JvmStatic
        fun getInstance(appExecutors: AppExecutors, dossierDao: DossierDao): DossierLocalDataSource {
            // The first call wins: its executors and DAO are kept, and later arguments are
            // ignored.
            synchronized(this) {
                if (INSTANCE == null) {
                    INSTANCE = DossierLocalDataSource(appExecutors, dossierDao)
                }
                return INSTANCE!!
            }
        }
    }
}
