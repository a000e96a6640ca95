/*
 * Builds one activity against a BackendServer from StandIn and lets it settle. It then lays the
 * window out at a fixed size, draws it into a bitmap saved as PNG, and prints the visible view
 * tree. The activity name and the screenshot path both come from system properties.
 */
package start

import android.app.Activity
import app.StandIn
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README): opens MainActivity, or the activity named by -Dstart.activity, under Robolectric,
 * against the backend's stand-in, signed in as its technician, writes a screenshot to target/screenshot.png and prints the view tree. Run by [StartMain], not by surefire.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val name = System.getProperty("start.activity")?.takeIf { it.isNotBlank() }
            ?: "com.telvilor.sitemanTicketSystem.MainActivity"
        // A name without a dot is taken as an activity of the app's package, so SlaHunterActivity
        // becomes com.telvilor.sitemanTicketSystem.SlaHunterActivity.
        val className = if (name.contains('.')) name else "com.telvilor.sitemanTicketSystem.$name"
        val server = StandIn.start()
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(className) as Class<Activity>).setup().get()
        StandIn.idleUntil(3_000)

        val root = activity.window.decorView
        // A window not yet laid out has size 0. The fallback of 720 by 1280 matches the configured
        // 360dp by 640dp at xhdpi's factor of 2.
        val width = root.width.takeIf { it > 0 } ?: 720
        val height = root.height.takeIf { it > 0 } ?: 1280
        // Measuring and laying out with exact specs gives every view its size before draw.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(System.getProperty("start.screenshot", "target/screenshot.png"))
        file.parentFile?.mkdirs()
        // PNG is lossless, so the quality of 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot of ${activity.javaClass.simpleName}: ${file.absolutePath}")
        printTree(root, "")
        StandIn.stop(server)
    }

    private fun printTree(view: View, indent: String) {
        // Views that are invisible or gone are skipped together with their children.
        if (view.visibility != View.VISIBLE) return
        // View.NO_ID is -1, so ids of 0 or below get no name, and runCatching turns an id without
        // a resource entry into no name.
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        println("$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}$text")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTree(view.getChildAt(i), "$indent  ")
    }
}
