/*
 * Receiver side of the observer pattern. Auctioneer calls these methods on each registered
 * observer when documents, axes or selections change.
 */
package com.alletro.lib.di.base.observer

import com.alletro.lib.data.entities.Document
import com.alletro.lib.data.entities.Dossier

interface DocumentObserver {

    fun documentAdded(document: Document)
    fun documentSended(code: Int, document: Document)
    fun axeUpdated()
    fun selectedDossier(dossier: Dossier)
    fun selectedAxe(axeId: String)
    fun selectedvaleurAxe(valeurId: String)
}
