/*
 * Builds a PDF from scanned pages, one image per PDF page, centred and scaled to fit.
 * generatePdfFromPages drives the work: it creates the file, writes the metadata, then for each
 * page shrinks the image to a maximum surface, picks portrait or landscape, re-encodes it as JPEG
 * and hands it to addImageToPdf. The page size and image bounds are mutable object fields shared
 * by all of these methods, so every page first resets them and toLandscape may then swap them.
 * Because that state is shared, two PDFs must not be generated at the same time.
 */
package com.alletro.lib.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.util.SizeF

import androidx.appcompat.app.AppCompatActivity

import com.alletro.lib.data.entities.Page
import com.itextpdf.text.Document
import com.itextpdf.text.Image
import com.itextpdf.text.Rectangle
import com.itextpdf.text.pdf.PdfWriter
import com.ralbetia.capture.BuildConfig

import java.io.ByteArrayOutputStream
import java.io.FileOutputStream

import kotlin.math.sqrt

object PDFHelper {
    /**
     * Width and height of the current PDF page; toLandscape swaps them and generatePdfFromPages
     * restores them before each page.
     */
    var widthPDF = PDFConfig.SIZE_PDF.width
    var heightPDF = PDFConfig.SIZE_PDF.height
    var maxWidth = PDFConfig.MAX_WIDTH_IMAGE_PDF
    var maxHeight = PDFConfig.MAX_HEIGHT_IMAGE_PDF
    /**
     * Computed once from the initial bounds; toLandscape swaps the two factors, so the product
     * stays the same.
     */
    val maxSurface = maxWidth * maxHeight

    private fun addImageToPdfWithQuality(originByteArray: ByteArray, bitmap: Bitmap, documentPdf: Document) {
        // The allowed byte weight divided by the current JPEG size, as a percentage; a value under
        // 100 means the image is heavier than the limit and is re-encoded at that JPEG quality.
        val quality = PDFConfig.MAX_WEIGHT_BYTES_IMAGE_PDF / originByteArray.size * 100
        if (quality < 100) {
            val resultByteArray = tobytes(bitmap, quality.toInt())
            val itextImage = Image.getInstance(resultByteArray)
            addImageToPdf(itextImage, documentPdf)

        } else {
            val itextImage = Image.getInstance(originByteArray)
            addImageToPdf(itextImage, documentPdf)
        }
    }

    private fun addImageToPdf(originImage: Image, documentPdf: Document) {
        // Reads widthPDF and heightPDF, so the caller must reset or swap them before this call for
        // the page orientation to be right.
        val size = getSizeOfCompressedImage(originImage.plainWidth, originImage.plainHeight)
        with(documentPdf) {
            // The page size is set before newPage() so that the new page takes it; each image can
            // therefore get its own orientation.
            setPageSize(Rectangle(widthPDF, heightPDF))
            newPage()
            originImage.scaleAbsolute(Rectangle(size.width, size.height))
            // 9 is the strongest deflate level iText accepts.
            originImage.setCompressionLevel(9)
            // Centres the image; the offsets are half the free space left on each axis.
            originImage.setAbsolutePosition(
                (widthPDF - size.width) / 2, (heightPDF - size.height) / 2
            )
            add(originImage)
        }

    }

    private fun generateFilePath(pages: List<Page>, context: AppCompatActivity): String {
        // The file is named after the first page's document, so an empty list throws here before
        // any file is created.
        val idDocument = pages[0].documentId
        return FileHelpers.createPDFile(idDocument, context)
            .absoluteFile.toString()
    }

    /**
     * Calcule la taille de l'image pour qu'elle tienne dans la page, marges comprises.
     * @return un [SizeF] qui contient la taille à appliquer à l'image.
     */

    fun getSizeOfCompressedImage(originWidth: Float, originHeight: Float): SizeF {
        val margeWidth = 10
        val margeHeight = 10
        var width = originWidth
        var height = originHeight
        val pageWidth = widthPDF - margeWidth
        val pageHeight = heightPDF - margeHeight
        val portraitPage = (pageWidth / pageHeight) // ratio page
        val ratio = originWidth / originHeight // ratio image
        // Images that already fit are returned unchanged and are never enlarged. Example with a
        // 600x800 page: the usable area is 590x790 with a ratio of about 0.747. A 1000x500 image
        // has a ratio of 2, which is wider than the page, so its height becomes 500*590/1000 = 295
        // and its width becomes 590.
        if (height > pageHeight || width > pageWidth) {
            when {
                ratio < portraitPage -> {
                    width *= pageHeight / height
                    height = pageHeight
                }
                ratio > portraitPage -> {
                    height *= pageWidth / width
                    width = pageWidth
                }
                else -> {
                    width = pageWidth
                    height = pageHeight
                }
            }

        }
        return SizeF(width, height)

    }

    /***
     * Convertir une liste de [Page] en fichier [PDF].
     * @param document le document dont les informations remplissent les métadonnées du PDF.
     * @param pages la liste de pages à convertir en pdf.
     * @param context le contexte de l'activité [AppCompatActivity].
     *
     * @return le chemin du fichier PDF.
     */
    fun generatePdfFromPages(document: com.alletro.lib.data.entities.Document, pages: List<Page>, context: AppCompatActivity): String {
        var documentPdf = com.itextpdf.text.Document(
            PDFConfig.SIZE_PDF,
            PDFConfig.PADDING_PDF, PDFConfig.PADDING_PDF, PDFConfig.PADDING_PDF, PDFConfig.PADDING_PDF
        )
        val path = generateFilePath(pages, context)
        // The writer has to be attached before open() so that the content is streamed to the file
        // at path.
        PdfWriter.getInstance(documentPdf, FileOutputStream(path))
        setPdfInfos(documentPdf, document)
        documentPdf.open()
        for (page in pages) {
            // Pages whose image file is missing are skipped without any error.
            if (FileHelpers.exist(page.link)) {
                val itextImage = Image.getInstance(page.link)
                itextImage?.apply {
                    //originImage c'est comme bitmap mais itext
                    val size = getSizeOfImageBySurface(
                        imageWidth = width,
                        imageHeight = height,
                        imageSurface = height * width
                    )
                    val imageHeight = size.first
                    val imageWidth = size.second
                    val ratio = imageWidth / imageHeight
                    // Restores portrait values, because toLandscape on an earlier page may have
                    // left them swapped.
                    widthPDF = PDFConfig.SIZE_PDF.width
                    heightPDF = PDFConfig.SIZE_PDF.height
                    maxWidth = PDFConfig.MAX_WIDTH_IMAGE_PDF
                    maxHeight = PDFConfig.MAX_HEIGHT_IMAGE_PDF
                    // Landscape is chosen only for images clearly wider than tall (ratio above
                    // 1.2) that are also wider than the portrait page.
                    if (ratio > 1.2 && imageWidth > widthPDF)
                        toLandscape()
                    val originBitmap = BitmapFactory.decodeFile(page.link)
                    //LA BITMAP A DIMIXUER PROPORTIONELLEMENT POUR NON PERDRE LA QUALITE
                    val bmp = Bitmap.createScaledBitmap(originBitmap, imageWidth.toInt(),
                        imageHeight.toInt(), false)
                    // Encoded at full quality only to measure its size; addImageToPdfWithQuality
                    // then decides whether to re-encode it.
                    val originByteArray = tobytes(bmp, 100)
                    addImageToPdfWithQuality(originByteArray, bmp, documentPdf)
                }
            }

        }
        documentPdf.close()
        return path
    }

    private fun setPdfInfos(documentPdf: com.itextpdf.text.Document, document: com.alletro.lib.data.entities.Document): Unit = with(documentPdf) {
        addTitle(document.titre)
        addAuthor(GlobalInstances.user.username)
        addSubject(document.dossier.nom + " " + document.nature)
        addKeywords(getKeywords(document))
        addCreator(GlobalInstances.user.name)
    }


    private fun getKeywords(document: com.alletro.lib.data.entities.Document): String {
        // Builds a comma-separated list such as "Version: X,model os,axis,axis value"; the axis
        // value is added only when the axis title is not empty.
        var phoneModel = ",${Build.MODEL} ${Build.VERSION.BASE_OS}"
        var keywords = "Version: " + BuildConfig.VERSION_NAME + phoneModel
        if (document.axe.intitule != "") {
            keywords += ",${document.axe.intitule}"
            if (document.valeurAxe.intitule != "")
                keywords += ",${document.valeurAxe.intitule}"
        }
        return keywords
    }

    fun tobytes(bitmap: Bitmap, quality: Int): ByteArray {
        val signatureArrayBos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, signatureArrayBos)
        return signatureArrayBos.toByteArray()
    }

    /**
     * Réduit l'image pour que sa surface ne dépasse pas [maxSurface], en gardant ses proportions.
     * @param imageSurface est la surface de l'image à transformer.
     * @param imageHeight hauteur de l'image.
     * @param imageWidth largeur de l'image.
     * @return la paire (hauteur, largeur) de l'image transformée.
     */
    fun getSizeOfImageBySurface(imageSurface: Float, imageHeight: Float, imageWidth: Float): Pair<Float, Float> {
        // Area-based scaling that keeps the ratio. Example with maxSurface at 1,000,000 and a
        // 4000x3000 image: the height becomes sqrt(1e6*3000/4000) ≈ 866 and the width becomes
        // 1e6/866 ≈ 1155, still about 4:3.
        var largeur = imageWidth
        var hauteur = imageHeight
        if (imageSurface > maxSurface) {
            hauteur = sqrt(maxSurface * hauteur / largeur)
            largeur = maxSurface / hauteur
        }
        return Pair(hauteur, largeur)
    }

    private fun toLandscape() {
        val tempo = maxWidth
        maxWidth = maxHeight
        maxHeight = tempo
        // Kotlin swap idiom: the old heightPDF is read first, `also` stores the old widthPDF into
        // heightPDF, and the read value is then assigned to widthPDF.
        widthPDF = heightPDF.also { heightPDF = widthPDF }
    }
}
