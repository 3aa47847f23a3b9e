/*
 * Pulls dossiers, their axes and each axe's values from remote APIs and stores them through the
 * local data sources, chaining the stages through asynchronous Retrofit callbacks. syncroDossier
 * saves every dossier returned for a query and, only when exactly one comes back, moves on to
 * syncroAxe, which saves that dossier's axes and then hands them to syncroAxeValeur. Each response
 * body arrives untyped, so it is serialised back to JSON with Gson and parsed into an entity
 * array. Listeners on actioneerDossierManager hear notifyUpdateAxe at the end of every path
 * through the first two stages, but never from the value stage.
 */
package com.alletro.lib.data.remote.dossier

import android.util.Log

import com.alletro.lib.R
import com.alletro.lib.data.AppDatabase
import com.alletro.lib.data.entities.Axe
import com.alletro.lib.data.entities.AxeValeur
import com.alletro.lib.data.entities.Dossier
import com.alletro.lib.data.local.axe.AxeLocalDataSource
import com.alletro.lib.data.local.axevaleur.AxeValeurLocalDataSource
import com.alletro.lib.data.local.dossier.DossierLocalDataSource
import com.alletro.lib.di.base.observer.Auctioneer
import com.alletro.lib.di.base.observer.AuctioneerSubject
import com.alletro.lib.utils.AlertHelper
import com.alletro.lib.utils.Connectivity
import com.alletro.lib.utils.GlobalInstances
import com.alletro.lib.utils.StringUtils
import com.google.gson.GsonBuilder

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DossierManager {

    val TAG = javaClass.simpleName
    /**
     * Observers use notifyUpdateAxe as the "sync finished" signal, so every outcome of
     * syncroDossier and syncroAxe reaches it, including HTTP errors, parse errors and network
     * failures.
     */
    val actioneerDossierManager: AuctioneerSubject = Auctioneer()



    fun syncroDossier(db: AppDatabase,query: String) {
        // enqueue returns at once and the result arrives later in the callback, so this method
        // returns before anything is saved.
        GlobalInstances.mApiDossier.getAllDossier(StringUtils.getBearerToken(GlobalInstances.user),query).enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                if (response.isSuccessful) {
                    val gson = GsonBuilder().create()
                    try {
                        // The body is typed as Any, so it is re-serialised and parsed into
                        // Array<Dossier>. A body that is not a JSON array throws here and lands in
                        // the catch, which still notifies.
                        val dossierList =
                            gson.fromJson(
                                gson.toJson(response.body()),
                                Array<Dossier>::class.java
                            ).toList()
                        val dossierLocalDataSource = DossierLocalDataSource.getInstance(GlobalInstances.appExecutors,db.dossierDao())

                        for (dossier in dossierList) {
                            // The current user's username is stamped on each row before saving,
                            // which ties locally stored dossiers to the logged-in user.
                            dossier.username=GlobalInstances.user.username
                            dossierLocalDataSource.saveDossier(dossier)
                        }
                        // A single dossier gets its axes synchronised right away
                        if(dossierList.size == 1) {
                            // For example, a query matching 3 dossiers saves all three but fetches
                            // no axes, while a query matching 1 also starts the axe download.
                            syncroAxe(dossierList[0], db)
                        }

                        // This runs as soon as syncroAxe has started, not when it finishes. With
                        // one dossier, listeners are therefore notified twice: now, and again when
                        // the axe response arrives.
                        actioneerDossierManager.notifyUpdateAxe()

                    } catch (e: Exception) {
                        Log.e(TAG, e.message.toString())
                        actioneerDossierManager.notifyUpdateAxe()

                    }


                } else
                    actioneerDossierManager.notifyUpdateAxe()
            }

            override fun onFailure(call: Call<Any>, t: Throwable) {
                // The alert is posted to the main thread. notifyUpdateAxe comes first, so if
                // showAlert or the activity!! lookup throws, the catch notifies a second time.
                GlobalInstances.appExecutors.mainThread.execute(object : Runnable {
                    override fun run() {

                        try {
                            actioneerDossierManager.notifyUpdateAxe()
                            AlertHelper.showAlert(
                                GlobalInstances.activity!!.getString(
                                    R.string.erreur_serveur
                                )
                            )
                        } catch (e: Exception) {
                            actioneerDossierManager.notifyUpdateAxe()
                        }
                    }
                })
            }

        })


    }

    fun syncroAxe(dossier: Dossier, db: AppDatabase) {
        // Only this stage checks connectivity. When offline it alerts, notifies and returns
        // without sending a request.
        if (!Connectivity.isInternetAvailable(GlobalInstances.activity)) {
            AlertHelper.showAlert(GlobalInstances.activity!!.getString(R.string.error_inetrnet))
            actioneerDossierManager.notifyUpdateAxe()
            return
        }
        GlobalInstances.mApiAxe.getAllAxe(StringUtils.getBearerToken(GlobalInstances.user),dossier.id).enqueue(
            object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {

                    if (response.isSuccessful) {
                        val gson = GsonBuilder().create()
                        try {
                            val axeList = gson.fromJson(
                                gson.toJson(response.body()),
                                Array<Axe>::class.java
                            ).toList()
                            val axeLocalDataSource = AxeLocalDataSource.getInstance(GlobalInstances.appExecutors,db.axeDao())
                            for(axe in axeList) {
                                // Each axe gets the parent dossier's id, which syncroAxeValeur
                                // later sends with every value request.
                                axe.dossierId=dossier.id
                                axeLocalDataSource.saveAxe(axe)
                                Log.d(TAG, axe.toString())
                            }
                            // Value requests start only after every parsed axe has been passed to
                            // saveAxe. An empty axe list sends no requests.
                            syncroAxeValeur(axeList, db)
                        } catch (e: Exception) {
                            Log.e(TAG, e.message.toString())
                        }


                    }
                    // This runs for successful and unsuccessful responses alike. The value
                    // requests have only been queued at this point, so listeners are not told when
                    // values arrive.
                    actioneerDossierManager.notifyUpdateAxe()

                }


                override fun onFailure(call: Call<Any>, t: Throwable) {
                    GlobalInstances.appExecutors.mainThread.execute(object : Runnable {
                        override fun run() {
                            try {
                                AlertHelper.showAlert(
                                    GlobalInstances.activity!!.getString(
                                        R.string.erreur_serveur
                                    )
                                )
                            } catch (e: Exception) {
                                Log.e(TAG, e.message.toString())
                            }
                            actioneerDossierManager.notifyUpdateAxe()
                        }
                    })


                }

            })
    }


    /**
     * Sends one independent request per axe; for example, 4 axes mean 4 requests, whose results
     * are saved in whatever order they return.
     */
    fun syncroAxeValeur(axeList: List<Axe>, db: AppDatabase) {

        // This try only covers building and enqueueing the requests. Exceptions inside the
        // callbacks are caught there instead.
        try {
            for (axe in axeList) {
                GlobalInstances.mApiAxeValeur.getAllAxeValeur(StringUtils.getBearerToken(GlobalInstances.user),axe.dossierId,axe.id).enqueue(
                    object : Callback<Any> {
                        // A failed value request is only logged. No alert is shown and no listener
                        // is notified.
                        override fun onFailure(call: Call<Any>, t: Throwable) {
                            Log.e(TAG, t.message.toString())
                        }


                        override fun onResponse(call: Call<Any>, response: Response<Any>) {
                            if (response.isSuccessful) {
                                val gson = GsonBuilder().create()
                                try {
                                    val axeValeurList = gson.fromJson(
                                        gson.toJson(response.body()),
                                        Array<AxeValeur>::class.java
                                    ).toList()

                                    val axeValeurLocalDataSource= AxeValeurLocalDataSource.getInstance(GlobalInstances.appExecutors,db.axeValeurDao())
                                    for (axeVlr in axeValeurList)
                                    {
                                        // The values are stamped from the axe captured by this
                                        // callback, so each response is linked to the axe it was
                                        // requested for.
                                        axeVlr.axeId=axe.id

                                        axeVlr.dossierId=axe.dossierId
                                        axeValeurLocalDataSource.saveAxeValeur(axeVlr)
                                    }
                                } catch (e: Exception) {
                                    Log.e(TAG, e.message.toString())
                                }


                            }

                        }

                    })
            }
        } catch (e: Exception) {
            Log.e(TAG, e.message.toString())

        }
    }
}
