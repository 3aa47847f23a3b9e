/*
 * Room database for the five entity tables, handing out their DAOs through one process-wide
 * instance. Callers get it with AppDatabase(context), which builds it on first use under a lock
 * and picks the file name from the package name. Raising the version without a migration makes
 * Room drop and rebuild every table, so stored rows are lost.
 */
package com.alletro.lib.data

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import com.alletro.lib.data.entities.Axe
import com.alletro.lib.data.entities.AxeValeur
import com.alletro.lib.data.entities.Document
import com.alletro.lib.data.entities.Dossier
import com.alletro.lib.data.entities.Page
import com.alletro.lib.data.local.axe.AxeDao
import com.alletro.lib.data.local.axevaleur.AxeValeurDao
import com.alletro.lib.data.local.document.DocumentDao
import com.alletro.lib.data.local.dossier.DossierDao
import com.alletro.lib.data.local.page.PageDao

@Database(
    entities = [Document::class, Dossier::class, Page::class, Axe::class, AxeValeur::class],
    version = 58,
    exportSchema = false
)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {

    abstract fun documentDao(): DocumentDao

    abstract fun dossierDao(): DossierDao

    abstract fun pageDao(): PageDao

    abstract fun axeDao(): AxeDao

    abstract fun axeValeurDao(): AxeValeurDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null
        private val LOCK = Any()

        private const val DATABASE_NAME_CAPTURE = "compta_com_alletro.db"
        private const val APPLICATION_ID_CAPTURE = "com.ralbetia.capture"

        /**
         * The package equal to APPLICATION_ID_CAPTURE gets the fixed name. Any other package has
         * its dots turned into underscores, so a package "a.b.c" opens "a_b_c.db".
         */
        private fun getDataBaseName(context: Context): String {
            return if (context.packageName == APPLICATION_ID_CAPTURE) {
                DATABASE_NAME_CAPTURE
            } else {
                context.packageName.replace(".","_") + ".db"
            }
        }

        operator fun invoke(context: Context) = instance ?: synchronized(LOCK) {
            instance ?: upgradeDatabase(context).also { instance = it }
        }

        private fun upgradeDatabase(context: Context) =
            Room.databaseBuilder(
                context,
                AppDatabase::class.java,
                getDataBaseName(context)
            )
                .fallbackToDestructiveMigration()
                .build()
    }
}
