package com.alletro.lib.utils

import com.itextpdf.text.PageSize
import com.itextpdf.text.Rectangle

object PDFConfig {
    val SIZE_PDF: Rectangle = PageSize.A4
    const val PADDING_PDF = 10f

    // Taille maximale (en pixels) d'une image dans le PDF : A4 a 150 dpi
    const val MAX_WIDTH_IMAGE_PDF = 1240f
    const val MAX_HEIGHT_IMAGE_PDF = 1754f

    // Poids maximal (en octets) d'une image prise ou choisie, puis d'une image dans le PDF
    const val MAX_WEIGHT_BYTES_IMAGE = 2_000_000f
    const val MAX_WEIGHT_BYTES_IMAGE_PDF = 1_000_000f

    // Longueur maximale du PDF en base64 envoye a l'API
    const val MAX_WEIGHT_BYTES_PDF = 10 * 1024 * 1024
}
