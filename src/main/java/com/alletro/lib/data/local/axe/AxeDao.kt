/*
 * Room access to the axe table: inserts overwrite on key conflict, reads return whole rows, and
 * the delete empties the table.
 */
package com.alletro.lib.data.local.axe

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.alletro.lib.data.entities.Axe

@Dao
interface AxeDao {
    /**
     * A clashing key replaces the stored row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAxe(vararg axe: Axe)

    @Query("select * from axe")
    fun getAllAxe(): List<Axe>

    @Update
    fun updateAxe(vararg axe: Axe)

    @Query("DELETE FROM axe")
    fun deleteAllAxes()

    @Query("select * from axe where dossierId = :dossierId")
    fun getAxeByDossierId(dossierId: String): List<Axe>
}
