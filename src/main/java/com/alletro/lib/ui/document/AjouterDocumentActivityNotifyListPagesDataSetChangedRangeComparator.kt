/*
 * Sorts pages by range in ascending order, comparing the two ranges with `compareValues`.
 */
package com.alletro.lib.ui.document

import com.alletro.lib.data.entities.Page

class AjouterDocumentActivityNotifyListPagesDataSetChangedRangeComparator : Comparator<Page> {

    override fun compare(o1: Page, o2: Page): Int = compareValues(o1.range, o2.range)
}
