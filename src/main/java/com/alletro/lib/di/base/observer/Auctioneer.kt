/*
 * Broadcasts document, axe and selection events to the registered DocumentObserver instances in
 * registration order. It is the AuctioneerSubject implementation that observers subscribe to.
 */
package com.alletro.lib.di.base.observer

import android.util.Log
import com.alletro.lib.data.entities.Document
import com.alletro.lib.data.entities.Dossier

class Auctioneer : AuctioneerSubject {


    private var bidders: MutableList<DocumentObserver> = mutableListOf()// List of bidders
    private var bid: Int = 0

    /**
     * Duplicates are kept, so an observer registered twice is notified twice.
     */
    override fun register(vararg documentObservers: DocumentObserver) {
        bidders.addAll(documentObservers)
    }

    /**
     * Removes only the first matching entry.
     */
    override fun removeFromRegister(documentObservers: DocumentObserver) {
        bidders.remove(documentObservers)
    }

    /**
     * An exception thrown by an observer ends the loop here and reaches the caller, so later
     * observers miss the event.
     */
    override fun notifyNewDocument(document: Document) {
        bidders.forEach {
            it.documentAdded(document)
        }
    }

    override fun notifySendDocument(code: Int, document: Document) {
        bidders.forEach {
            it.documentSended(code, document)
        }
    }

    override fun notifyUpdateAxe() {
        bidders.forEach {
            it.axeUpdated()
        }
    }

    /**
     * Unlike the notify methods, each observer's exception is caught and logged here, so the
     * remaining observers still receive the selection.
     */
    override fun selectedDossier(dossier: Dossier) {
        bidders.forEach {
            try {
                it.selectedDossier(dossier)
            } catch (e: Exception) {
                Log.e("TEST", e.toString())
            }
        }
    }

    override fun selectedAxe(axeId: String) {
        bidders.forEach {
            try {
                it.selectedAxe(axeId)
            } catch (e: Exception) {
                Log.e("TEST", e.toString())
            }
        }
    }

    override fun selectedvaleurAxe(valeurId: String) {
        bidders.forEach {
            try {
                it.selectedvaleurAxe(valeurId)
            } catch (e: Exception) {
                Log.e("TEST", e.toString())
            }
        }
    }

}
