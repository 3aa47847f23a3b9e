/*
 * Wraps the activity's pages list as a bound property reference that takes no arguments; get()
 * reads the list from the receiver activity on each call.
 */
package com.alletro.lib.ui.document

import kotlin.jvm.internal.PropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class AjouterDocumentActivityInitPagesClosure(activity: AjouterDocumentActivity) : PropertyReference0(activity) {

    override fun get(): Any = (receiver as AjouterDocumentActivity).pages

    override val name: String
        get() = "pages"

    /**
     * Owner, name and signature together let Kotlin reflection resolve this reference to the
     * getPages() getter.
     */
    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(AjouterDocumentActivity::class.java)

    override fun getSignature(): String = "getPages()Ljava/util/List;"
}
