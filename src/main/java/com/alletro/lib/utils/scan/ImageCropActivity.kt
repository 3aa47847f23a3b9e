/*
 * The bitmap is copied to a software ARGB_8888 bitmap for drawing, while the ImageView shows the
 * original. A layout listener puts the polygon's corners on the picture's displayed corners
 * through bitmapToPolygon. validate later inverts that matrix to bring the dragged corners back to
 * bitmap pixels. It then sizes the output from the longer edge of each pair of opposite edges and
 * maps the quadrilateral onto it with a perspective matrix.
 */
package com.alletro.lib.utils.scan

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.alletro.lib.R
import com.alletro.lib.utils.scan.helpers.ScannerConstants
import com.alletro.lib.utils.scan.libraries.polygon.PolygonView
import com.alletro.lib.utils.scan.libraries.polygon.PolygonViewUtilitaires
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Shows ScannerConstants' bitmap with a four-corner polygon on it; validate puts the quadrilateral,
 * straightened to a rectangle, back into ScannerConstants (RESULT_OK); back gives RESULT_CANCELED.
 */
class ImageCropActivity : AppCompatActivity() {

    private lateinit var imageView: ImageView
    private lateinit var polygonView: PolygonView
    private var bitmap: Bitmap? = null
    /**
     * Set by placeCorners. Until then, selectedCorners ignores the polygon and crops the whole
     * bitmap.
     */
    private var cornersPlaced = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_crop)
        imageView = findViewById(R.id.crop_image)
        polygonView = findViewById(R.id.crop_polygon)
        findViewById<Button>(R.id.crop_back).setOnClickListener { cancel() }
        findViewById<Button>(R.id.crop_validate).setOnClickListener { validate() }

        // A null picture ends the activity with RESULT_CANCELED before anything is shown.
        val source = ScannerConstants.getSelectedImageBitmap()
        if (source == null) {
            cancel()
            return
        }
        // a camera picture may be a HARDWARE bitmap, which validate's software Canvas can't draw
        bitmap = source.copy(Bitmap.Config.ARGB_8888, false)
        imageView.setImageBitmap(source)
        // once laid out (and whenever the size changes), the corners go on the picture's corners
        findViewById<View>(R.id.crop_frame).addOnLayoutChangeListener { _, left, top, right, bottom,
                                                                        oldLeft, oldTop, oldRight, oldBottom ->
            if (!cornersPlaced || right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                placeCorners()
            }
        }
    }

    /** Maps bitmap pixels to the polygon view's coordinates, as the ImageView draws them; null before layout. */
    private fun bitmapToPolygon(source: Bitmap): Matrix? {
        // Any zero size means layout hasn't happened yet. Returning null makes placeCorners skip
        // and selectedCorners fall back to the whole bitmap.
        val drawable = imageView.drawable ?: return null
        if (imageView.width == 0 || imageView.height == 0 || polygonView.width == 0 ||
            drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0
        ) {
            return null
        }
        val matrix = Matrix()
        // Converts bitmap pixels to drawable units, which can differ because a BitmapDrawable
        // scales by density; for example, an intrinsic width of 2000 for a 4000 px bitmap gives a
        // scale of 0.5.
        matrix.setScale(
            drawable.intrinsicWidth.toFloat() / source.width,
            drawable.intrinsicHeight.toFloat() / source.height
        )
        // imageMatrix then applies the ImageView's scale type, which gives coordinates measured
        // inside its padding.
        matrix.postConcat(imageView.imageMatrix)
        // x and y are relative to each view's parent, so this offset is correct only when the
        // ImageView and the PolygonView share a parent.
        matrix.postTranslate(
            imageView.x + imageView.paddingLeft - polygonView.x,
            imageView.y + imageView.paddingTop - polygonView.y
        )
        return matrix
    }

    private fun bitmapCorners(source: Bitmap): FloatArray {
        val w = source.width.toFloat()
        val h = source.height.toFloat()
        // Runs clockwise from top-left, the same order that PolygonView's points and isValidShape
        // use.
        return floatArrayOf(0f, 0f, w, 0f, w, h, 0f, h)
    }

    private fun placeCorners() {
        val source = bitmap ?: return
        val matrix = bitmapToPolygon(source) ?: return
        val corners = bitmapCorners(source)
        matrix.mapPoints(corners)
        polygonView.setPoints(
            listOf(
                PointF(corners[0], corners[1]),
                PointF(corners[2], corners[3]),
                PointF(corners[4], corners[5]),
                PointF(corners[6], corners[7])
            )
        )
        cornersPlaced = true
    }

    /**
     * The polygon's corners (top-left, top-right, bottom-right, bottom-left) in bitmap pixels:
     * the whole bitmap while the polygon isn't laid out yet, null when its shape isn't valid.
     */
    private fun selectedCorners(source: Bitmap): FloatArray? {
        val toBitmap = Matrix()
        val toPolygon = bitmapToPolygon(source)
        // invert fails for a degenerate matrix, such as one with zero scale, and the whole bitmap
        // is then used instead.
        if (!cornersPlaced || toPolygon == null || !toPolygon.invert(toBitmap)) {
            return bitmapCorners(source)
        }
        val points = polygonView.getPoints()
        if (!PolygonViewUtilitaires.isValidShape(points)) {
            // the outline's colour already tells the shape can't be cropped
            return null
        }
        val corners = FloatArray(8)
        for (i in 0 until 4) {
            corners[2 * i] = points[i].x
            corners[2 * i + 1] = points[i].y
        }
        // Dragged corners can lie outside the picture, for example in letterbox margins, so
        // clamping pulls them onto the bitmap's edges.
        toBitmap.mapPoints(corners)
        for (i in 0 until 4) {
            corners[2 * i] = corners[2 * i].coerceIn(0f, source.width.toFloat())
            corners[2 * i + 1] = corners[2 * i + 1].coerceIn(0f, source.height.toFloat())
        }
        return corners
    }

    private fun validate() {
        val source = bitmap ?: return cancel()
        // Null means the shape is invalid: validate does nothing and the activity stays open.
        val src = selectedCorners(source) ?: return
        // The longer of the top and bottom edges keeps the most detail; for example, edges of
        // 798.6 and 812.2 give a width of 812. The size is kept at least 1 because createBitmap
        // rejects a zero size.
        val width = max(
            hypot(src[2] - src[0], src[3] - src[1]),
            hypot(src[4] - src[6], src[5] - src[7])
        ).roundToInt().coerceAtLeast(1)
        val height = max(
            hypot(src[6] - src[0], src[7] - src[1]),
            hypot(src[4] - src[2], src[5] - src[3])
        ).roundToInt().coerceAtLeast(1)
        val dst = floatArrayOf(
            0f, 0f,
            width.toFloat(), 0f,
            width.toFloat(), height.toFloat(),
            0f, height.toFloat()
        )
        val matrix = Matrix()
        // With four point pairs, setPolyToPoly builds a perspective transform. It returns false
        // when no such matrix exists, and validate then leaves the activity open.
        if (!matrix.setPolyToPoly(src, 0, dst, 0, 4)) {
            return
        }
        val cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(cropped).drawBitmap(source, matrix, Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG))
        ScannerConstants.setSelectedImageBitmap(cropped)
        setResult(RESULT_OK)
        finish()
    }

    private fun cancel() {
        setResult(RESULT_CANCELED)
        finish()
    }

    override fun onBackPressed() {
        cancel()
    }
}
