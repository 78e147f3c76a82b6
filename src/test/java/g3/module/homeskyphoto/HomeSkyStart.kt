/*
 * Resolves the launcher activity through the package manager instead of naming a class, so the
 * capture follows whatever the manifest declares, then renders the decor view offscreen.
 */
package g3.module.homeskyphoto

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * The host's part of a start: launches the manifest's launcher activity, lets the splash run out and
 * writes what the screen shows to target/home-sky.png.
 */
@RunWith(RobolectricTestRunner::class)
class HomeSkyStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The !! fails the test with a NullPointerException when no launcher activity is declared.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val component = intent.resolveActivity(app.packageManager)
        val activityClass = Class.forName(component.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(activityClass, Intent(intent)).setup().get()
        // The same 1700 ms idle that HomeSkyActivityTest uses to let the splash run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700))
        val decor = activity.window.decorView
        val screen = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(screen))
        // The path is relative to the test's working directory, and outputStream does not create
        // the target folder.
        val file = File("target/home-sky.png")
        file.outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Home screen written to ${file.absolutePath}")
    }
}
