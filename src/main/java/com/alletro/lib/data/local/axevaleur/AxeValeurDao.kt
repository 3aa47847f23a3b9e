package com.alletro.lib.data.local.axevaleur

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import com.alletro.lib.data.entities.AxeValeur

@Dao
interface AxeValeurDao {
    @Insert
    fun insertAxeValeur(vararg axeValeur: AxeValeur)

    @Query("select * from axe_valeur")
    fun getAxeValeur(): List<AxeValeur>

    @Query("select * from axe_valeur WHERE axe_id = :axeId AND dossier_id = :dossierId")
    fun getAxeValeurByAxeDossierIds(axeId: String,dossierId: String): List<AxeValeur>

    @Update
    fun updateAxeValeur(vararg axeValeur: AxeValeur)

    @Query("DELETE FROM axe_valeur")
    fun deleteAllAxeValeur()
}
