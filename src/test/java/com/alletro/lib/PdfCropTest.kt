/*
 * Checks two scan-to-PDF paths in the app's real classes under Robolectric. The first is
 * PDFHelper.generatePdfFromPages: its output file is reopened with iText's PdfReader to read page
 * sizes, metadata and file length. The second is ImageCropActivity, driven by touch events sent to
 * its PolygonView. The crop test hands its source bitmap to the activity through ScannerConstants
 * and reads the result back from there. That static therefore holds the image from setup through
 * validation and into the second crop screen.
 */
package com.alletro.lib

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.graphics.PointF
import androidx.appcompat.app.AppCompatActivity
import com.alletro.lib.data.entities.Axe
import com.alletro.lib.data.entities.AxeValeur
import com.alletro.lib.data.entities.Document
import com.alletro.lib.data.entities.Dossier
import com.alletro.lib.data.entities.Page
import com.alletro.lib.utils.GlobalInstances
import com.alletro.lib.utils.PDFConfig
import com.alletro.lib.utils.PDFHelper
import com.alletro.lib.utils.scan.ImageCropActivity
import com.alletro.lib.utils.scan.helpers.ScannerConstants
import com.alletro.lib.utils.scan.libraries.polygon.PolygonView
import com.itextpdf.text.pdf.PdfReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

class PdfCropTest : AppTest() {

    @Test
    fun onePdfPagePerImageLandscapeForWideOnesWithTheDocumentsInfo() {
        // The username and name of the shared GlobalInstances.user come out below as the PDF's
        // Author and Creator.
        GlobalInstances.user.username = "marie"
        GlobalInstances.user.name = "Marie Dupont"
        // Dossier name and nature together make the Subject ("Pharmacie des Écoles Achat -
        // Facture"). The axe and value titles make the tail of Keywords.
        val doc = Document("Facture mars").apply {
            nature = "Achat - Facture"
            dossier = Dossier("Pharmacie des Écoles")
            axe = Axe().apply { intitule = "Secteur d'activité" }
            valeurAxe = AxeValeur().apply { intitule = "Officine" }
        }
        // One image is taller than wide (1200x1600) and two are wider than tall. Each Page points
        // at its JPEG through link and belongs to doc by id.
        val pages = listOf(jpeg(w = 1200, h = 1600), jpeg(w = 1600, h = 900), jpeg(w = 1800, h = 1000)).map { l -> Page().apply { link = l; documentId = doc.id } }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val reader = PdfReader(PDFHelper.generatePdfFromPages(doc, pages, activity))
        assertEquals(3, reader.numberOfPages)
        // Sizes are in points with rotation applied. The portrait image gives an A4 portrait page
        // (595x842) and each wide image an A4 landscape page (842x595), so orientation follows
        // each image's width against its height.
        assertEquals(listOf("595x842", "842x595", "842x595"), (1..3).map { reader.getPageSizeWithRotation(it).let { r -> "${r.width.toInt()}x${r.height.toInt()}" } })
        val info = reader.info
        assertEquals(listOf("Facture mars", "marie", "Pharmacie des Écoles Achat - Facture", "Marie Dupont"),
            listOf(info["Title"], info["Author"], info["Subject"], info["Creator"]))
        // Keywords is comma-separated: it starts with the app version and ends with the axe title,
        // then the value title.
        assertTrue(info["Keywords"]!!.startsWith("Version: 2.1.18,"))
        assertTrue(info["Keywords"]!!.endsWith(",Secteur d'activité,Officine"))
    }

    @Test
    fun aPageImageSlightlyOverTheByteLimitIsCompressedLightly() {
        val doc = Document("Relevé")
        val page = Page().apply { link = noise(900, 900); documentId = doc.id } // 1.1 MB, a tenth over the limit
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The test passes only if the PDF is larger than half the per-image byte limit. An image
        // just over the limit must therefore not be recompressed to a fraction of its size.
        assertTrue(File(PDFHelper.generatePdfFromPages(doc, listOf(page), activity)).length() > PDFConfig.MAX_WEIGHT_BYTES_IMAGE_PDF / 2)
    }

    /** A finger on the polygon at [from], moved by [dx] in two steps, then lifted. */
    private fun drag(polygon: PolygonView, from: PointF, dx: Float) {
        val t = SystemClock.uptimeMillis()
        // With k at 0, 0.5 and 1, the finger goes down at from.x, moves to from.x + dx/2, then to
        // from.x + dx, and lifts there. For example, dx = -100 from x 300 gives 300, 250, 200,
        // 200.
        for ((action, k) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 0.5f, MotionEvent.ACTION_MOVE to 1f, MotionEvent.ACTION_UP to 1f)) {
            polygon.dispatchTouchEvent(MotionEvent.obtain(t, t, action, from.x + dx * k, from.y, 0))
        }
    }

    @Test
    fun draggingCornersCropsToTheStraightenedShapeAndBackCancels() {
        val source = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        // The left half (x 0 to 199) is red and the right half stays blue, so a crop keeping only
        // the left 200 pixels holds red only.
        for (x in 0 until 200) for (y in 0 until 300) source.setPixel(x, y, Color.RED)
        ScannerConstants.setSelectedImageBitmap(source)
        val crop = Robolectric.buildActivity(ImageCropActivity::class.java).setup().get()
        val polygon = crop.findViewById<PolygonView>(R.id.crop_polygon)
        // Waits until the first corner lies more than half a handle below the top, which shows the
        // polygon has been placed over the image.
        waitFor { polygon.getPoints()[0].y > PolygonView.HANDLE_SIZE / 2 }
        // The image view's horizontal scale turns source pixels into view pixels, so 200 source
        // pixels span 200 * scale on screen.
        val scale = FloatArray(9).also { crop.findViewById<android.widget.ImageView>(R.id.crop_image).imageMatrix.getValues(it) }[Matrix.MSCALE_X]
        // Robolectric's window says it is hardware-accelerated but gives the magnifier no surface
        // (BLASTBufferQueue.createSurface() is null): the framework's own failure handler would crash.
        polygon.magnifier = null
        val before = polygon.getPoints()
        // Moving corners 1 and 2 left by half the image width brings the polygon's right side to
        // the red-blue boundary.
        drag(polygon, before[1], -200 * scale)
        drag(polygon, before[2], -200 * scale)
        // Each dragged corner must have followed the finger to within one view pixel.
        assertEquals(before[1].x - 200 * scale, polygon.getPoints()[1].x, 1f)
        assertEquals(before[2].x - 200 * scale, polygon.getPoints()[2].x, 1f)
        crop.findViewById<View>(R.id.crop_validate).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(crop).resultCode)
        val cropped = ScannerConstants.getSelectedImageBitmap()
        assertEquals(200f, cropped.width.toFloat(), 2f)
        assertEquals(300, cropped.height)
        // A pixel four columns inside the right edge is still red, so nothing from the blue half
        // was kept.
        assertEquals(Color.RED, cropped.getPixel(cropped.width - 4, 150))

        // A second crop screen, built with the cropped bitmap ScannerConstants now holds, is left
        // with back instead of being validated.
        val other = Robolectric.buildActivity(ImageCropActivity::class.java).setup().get()
        other.onBackPressed()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).resultCode)
        assertTrue(other.isFinishing)
    }
}
