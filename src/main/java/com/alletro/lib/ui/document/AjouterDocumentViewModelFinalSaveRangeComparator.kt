/*
 * Puts the page with the lower range first and returns zero when two pages share a range.
 */
package com.alletro.lib.ui.document

import com.alletro.lib.data.entities.Page

/**
 * Page range Comparator
 */
class AjouterDocumentViewModelFinalSaveRangeComparator : Comparator<Page> {
    override fun compare(o1: Page, o2: Page): Int {
        return compareValues(o1.range, o2.range)
    }
}
