/*
 * Dagger module that provides the login and document-adding view models and one local data source
 * per data area: document, axe, axe value, dossier and page. Each data source is built from
 * AppExecutors and DAOs taken from AppDatabase. Every provider is marked Singleton, so each type
 * is created once per component. AppExecutors, AppDatabase, UserManager and
 * AjouterDocumentActivity are not provided here and must be bound elsewhere for these providers to
 * resolve.
 */
package com.alletro.lib.di.components

import com.alletro.lib.data.AppDatabase
import com.alletro.lib.data.AppExecutors
import com.alletro.lib.data.local.axe.AxeLocalDataSource
import com.alletro.lib.data.local.axevaleur.AxeValeurLocalDataSource
import com.alletro.lib.data.local.document.DocumentLocalDataSource
import com.alletro.lib.data.local.dossier.DossierLocalDataSource
import com.alletro.lib.data.local.page.PageLocalDataSource
import com.alletro.lib.data.remote.user.UserManager
import com.alletro.lib.ui.document.AjouterDocumentActivity
import com.alletro.lib.ui.document.AjouterDocumentViewModel
import com.alletro.lib.ui.login.LoginViewModel
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * BaseActivity also creates an instance of this class directly with its constructor, outside
 * Dagger.
 */
@Module
class AppModule{

    @Singleton
    @Provides
    fun provideLoginViewModel(
        dataManager: UserManager
    ): LoginViewModel = LoginViewModel(dataManager)

    @Singleton
    @Provides
    fun provideAjouterDocumentViewModel(
        dataManager: DocumentLocalDataSource,
        activity: AjouterDocumentActivity
    ): AjouterDocumentViewModel = AjouterDocumentViewModel(dataManager, activity)

    /**
     * Unlike the other sources, which each take one DAO, this one takes both the document and the
     * page DAO.
     */
    @Singleton
    @Provides
    fun provideDocumentLocalDataSource(
        appExecutors: AppExecutors,
        db: AppDatabase
    ): DocumentLocalDataSource =
        DocumentLocalDataSource.getInstance(appExecutors, db.documentDao(), db.pageDao())

    @Singleton
    @Provides
    fun provideAxeLocalDataSource(
        appExecutors: AppExecutors,
        db: AppDatabase
    ): AxeLocalDataSource =
        AxeLocalDataSource.getInstance(appExecutors, db.axeDao())

    @Singleton
    @Provides
    fun provideAxeValeurLocalDataSource(
        appExecutors: AppExecutors,
        db: AppDatabase
    ): AxeValeurLocalDataSource =
        AxeValeurLocalDataSource.getInstance(appExecutors, db.axeValeurDao())

    @Singleton
    @Provides
    fun provideDossierLocalDataSource(
        appExecutors: AppExecutors,
        db: AppDatabase
    ): DossierLocalDataSource =
        DossierLocalDataSource.getInstance(appExecutors, db.dossierDao())

    /**
     * The same page DAO is also passed to the document source above.
     */
    @Singleton
    @Provides
    fun providePageLocalDataSource(
        appExecutors: AppExecutors,
        db: AppDatabase
    ): PageLocalDataSource =
        PageLocalDataSource.getInstance(appExecutors, db.pageDao())
}
