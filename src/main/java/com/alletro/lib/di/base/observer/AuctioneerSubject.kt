/*
 * Subject side of the document observer pattern. Observers register and deregister here, and the
 * other methods push document, axe and selection events out to the registered observers.
 */
package com.alletro.lib.di.base.observer

import com.alletro.lib.data.entities.Document
import com.alletro.lib.data.entities.Dossier

interface AuctioneerSubject {

    fun register(vararg documentObservers: DocumentObserver)
    fun removeFromRegister(documentObservers: DocumentObserver)
    fun notifyNewDocument(document: Document)
    fun notifySendDocument(code: Int, document: Document)
    fun notifyUpdateAxe()
    fun selectedDossier(dossier: Dossier)
    fun selectedAxe(axeId: String)
    fun selectedvaleurAxe(valeurId: String)

}
