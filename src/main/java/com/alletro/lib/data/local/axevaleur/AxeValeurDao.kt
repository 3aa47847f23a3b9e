/*
 * Room access to the axevaleur table, with lookups either over every row or narrowed to one axe
 * within one dossier.
 */
package com.alletro.lib.data.local.axevaleur

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.alletro.lib.data.entities.AxeValeur

@Dao
interface AxeValeurDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAxeValeur(vararg axeValeur: AxeValeur)

    @Query("select * from axevaleur")
    fun getAxeValeur(): List<AxeValeur>

    /**
     * Both conditions must match, so an empty list comes back when no row has that axe and dossier
     * pair.
     */
    @Query("select * from axevaleur WHERE axeId = :axeId AND dossierId = :dossierId")
    fun getAxeValeurByAxeDossierIds(axeId: String,dossierId: String): List<AxeValeur>

    @Update
    fun updateAxeValeur(vararg axeValeur: AxeValeur)

    @Query("DELETE FROM axevaleur")
    fun deleteAllAxeValeur()
}
