package com.alletro.lib

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import java.io.File
import java.io.FileOutputStream

/**
 * The start (README: `mvn -B test -Dtest=StartApp`), not a test: the stand-in server up, Robolectric builds
 * MobileApp and launches the manifest's launcher activity, which routes as it does; then the activity in
 * front, the texts on its screen and a PNG of its window (target/start.png).
 */
class StartApp : AppTest() {

    @Test
    fun start() {
        launch<Activity>()
        val front: Activity = open(nextStarted())
        waitFor { true }
        println("Activity in front: " + front.javaClass.name)
        val root = front.window.decorView
        texts(root).forEach { println("  " + it) }
        // The decor view must already be laid out, because a zero width or height makes
        // createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // PNG is lossless, so the quality 100 has no effect.
        FileOutputStream(File("target/start.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Window: target/start.png")
    }

    private fun texts(view: View): List<String> = when {
        // An invisible view hides its whole subtree.
        view.visibility != View.VISIBLE -> listOf()
        // An empty text falls back to the hint. A view with neither gives no line.
        view is TextView -> listOf(view.text.ifEmpty { view.hint ?: "" }.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }
}
