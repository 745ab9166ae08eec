package com.rentelio.veldavel

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import backend.BackendStandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Config
import pump.StandInPump
import java.io.File

/**
 * The start command (README): runs the app in Robolectric from the manifest's launcher, with a
 * stand-in pump in range and the stand-in backend, and prints what the screen shows; with
 * Robolectric's native graphics it also saves a screenshot to target/start-screen.png. Not a test:
 * its name keeps it out of `mvn test`; `mvn -q -B test -Pstart` runs it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppStart {
    @Test
    fun start() {
        val app = TestApp.app
        val backend = BackendStandIn().start()
        useBackend(backend)
        bluetoothOn()
        // Put in range before launch, so the app can find it from the start.
        StandInPump("AOVB6863A0001", "00:11:22:33:44:55").putInRange()

        // The launcher intent comes from the manifest, so the screen shown is the one a user would
        // get.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<android.app.Activity>, launch)
            .setup().get()
        // Lets the start work settle before the screen is read.
        idle(1000)

        val root = activity.window.decorView
        println("== ${activity.javaClass.simpleName}")
        print(root, 0)
        // If drawing or writing fails, only the screenshot is skipped; the printout is already
        // done.
        runCatching {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== screenshot: target/start-screen.png")
        }
        backend.stop()
    }

    /** The visible views, one a line: texts, and the ids of images and empty views. */
    private fun print(view: View, depth: Int) {
        // A view that is not visible is skipped with all its children.
        if (view.visibility != View.VISIBLE) return
        // Ids with no resource entry make getResourceEntryName throw, so they count as none.
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val what = when (view) {
            is TextView -> view.text.takeIf { it.isNotBlank() }?.let { "\"$it\"" }
            is ImageView -> id?.let { "[image $it]" }
            else -> null
        }
        // Children are indented one step more only under a printed view.
        var next = depth
        if (what != null) {
            println("  ".repeat(depth) + what)
            next++
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), next)
    }
}
