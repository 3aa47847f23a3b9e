/*
 * Adapts AxeDao to the callback-based AxeDataSource. Writes are handed to the disk executor and
 * return at once, without reporting any result. Reads run on that executor and deliver to the
 * callback on the main thread. A single instance is shared through the companion.
 */
package com.alletro.lib.data.local.axe

import com.alletro.lib.data.AppExecutors
import com.alletro.lib.data.entities.Axe
import com.alletro.lib.data.repository.axe.AxeDataSource

/**
 * Concrete implementation of an [AxeDataSource] as a db.
 */
class AxeLocalDataSource private constructor(
    val appExecutors: AppExecutors,
    val axeDao: AxeDao
) : AxeDataSource {

    override fun saveAxe(axe: Axe) {
        appExecutors.diskIO.execute { axeDao.insertAxe(axe) }
    }

    override fun updateAxe(axe: Axe) {
        appExecutors.diskIO.execute { axeDao.updateAxe(axe) }
    }

    override fun getAllAxe(callback: AxeDataSource.LoadAxesCallback) {
        loadAxes(callback) { axeDao.getAllAxe() }
    }

    override fun getAxeByDossierId(callback: AxeDataSource.LoadAxesCallback, dossierId: String) {
        loadAxes(callback) { axeDao.getAxeByDossierId(dossierId) }
    }

    override fun deleteAllAxes() {
        appExecutors.diskIO.execute { axeDao.deleteAllAxes() }
    }

    /**
     * An empty list is reported as onDataNotAvailableAxe, so onAxesLoaded only ever receives at
     * least one axe. Both callbacks run on the main-thread executor.
     */
    private fun loadAxes(callback: AxeDataSource.LoadAxesCallback, load: () -> List<Axe>) {
        appExecutors.diskIO.execute {
            val axes = load()
            appExecutors.mainThread.execute {
                if (axes.isEmpty()) callback.onDataNotAvailableAxe()
                else callback.onAxesLoaded(axes)
            }
        }
    }

    companion object {
        private var INSTANCE: AxeLocalDataSource? = null

        @JvmStatic
        fun getInstance(appExecutors: AppExecutors, axeDao: AxeDao): AxeLocalDataSource {
            // The first call's executors and DAO are kept. Later calls return that instance and
            // ignore their arguments.
            synchronized(this) {
                if (INSTANCE == null) {
                    INSTANCE = AxeLocalDataSource(appExecutors, axeDao)
                }
                return INSTANCE!!
            }
        }
    }
}
