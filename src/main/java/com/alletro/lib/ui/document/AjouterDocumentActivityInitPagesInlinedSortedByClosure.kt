package com.alletro.lib.ui.document

import com.alletro.lib.data.entities.Page

class AjouterDocumentActivityInitPagesInlinedSortedByClosure<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int = compareValues((o1 as Page).range, (o2 as Page).range)
}
