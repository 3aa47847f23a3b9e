/*
 * Declares callback-based Axe storage. Writes return nothing, while reads hand back their result
 * through LoadAxesCallback, either as a list or as a no-data signal.
 */
package com.alletro.lib.data.repository.axe

import com.alletro.lib.data.entities.Axe

/**
 * Main entry point for accessing Axe data
 */
interface AxeDataSource {
    fun saveAxe(axe: Axe)
    fun updateAxe(axe: Axe)

    fun getAllAxe(callback: LoadAxesCallback)
    fun getAxeByDossierId(callback: LoadAxesCallback, dossierId : String)

    fun deleteAllAxes()

    interface LoadAxesCallback {

        fun onAxesLoaded(axes: List<Axe>)

        fun onDataNotAvailableAxe()
    }
}
