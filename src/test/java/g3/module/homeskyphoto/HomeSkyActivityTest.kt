/*
 * Robolectric tests that drive HomeSkyActivity with synthetic touches and a main-looper clock
 * advanced by hand, while a proxy listener records each OnMenuListener call by method name. A tap
 * is a down then an up at (1,1) in view coordinates, and an x of -50 stands for a finger dragged
 * out of the view; drawer checks render a frame first so the slide can finish.
 */
package g3.module.homeskyphoto

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeSkyActivityTest {
    private lateinit var activity: HomeSkyActivity
    private val calls = mutableListOf<String>()

    @Before
    fun launch() {
        activity = Robolectric.buildActivity(HomeSkyActivity::class.java).setup().get()
        // The proxy handler adds the called method's name and returns null, which the void
        // callbacks accept.
        activity.setOnListener(Proxy.newProxyInstance(
            javaClass.classLoader, arrayOf(OnMenuListener::class.java)
        ) { _, method, _ -> calls.add(method.name) } as OnMenuListener)
        // 1700 ms lets the launch splash run out before any test touches the screen.
        idle(1700)
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun view(id: Int) = activity.findViewById<View>(id)

    private fun touch(id: Int, action: Int, x: Float = 1f) =
        view(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 1f, 0))

    private fun tap(id: Int) {
        touch(id, MotionEvent.ACTION_DOWN)
        touch(id, MotionEvent.ACTION_UP)
    }

    /** Lets the drawer's slide settle, as the frames of a device would. */
    private fun drawerOpen(): Boolean {
        idle(1000)
        val decor = activity.window.decorView
        // The draw pass runs computeScroll, through which the drawer's slide advances; idling
        // afterwards runs what that pass posted.
        decor.draw(Canvas(Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)))
        idle(0)
        return activity.findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(GravityCompat.START)
    }

    private fun dp(value: Float) = value * activity.resources.displayMetrics.density

    @Test
    fun launchRunsTheSplashAndSizesTheMenu() {
        val size = Point()
        activity.windowManager.defaultDisplay.getSize(size)
        val logo = view(R.id.imgLogoSplash)
        assertEquals(360f, logo.rotation, 0f)
        // The logo is expected to sit translated down by half the screen height less 115 dp; on an
        // 800 px screen at density 1 that is 285.
        assertEquals(size.y / 2f - dp(115f), logo.translationY, 0.5f)
        val title = view(R.id.txtSkyEditor)
        // The title's centre, its left edge plus translation plus half its width, must land on the
        // screen's centre within a pixel.
        assertEquals(size.x / 2f, title.left + title.translationX + title.width / 2f, 1f)
        assertEquals(1f, view(R.id.imgIconCenterSplash).scaleX, 0f)
        for (id in listOf(R.id.btnSky, R.id.btnPhotoEditor, R.id.btnTextOnPhoto, R.id.btnPostStory)) {
            // Width is 56 percent of the screen, truncated: a 320 px screen gives 179.2, so 179.
            assertEquals((size.x * 0.56).toInt(), view(id).width)
        }
    }

    @Test
    fun sideDrawerTogglesAndForwards() {
        tap(R.id.btnSkyMenu)
        assertTrue(drawerOpen())
        // Each of these taps flips the drawer; home forwards nothing, so only the three later taps
        // reach the listener, in order.
        tap(R.id.btnHomeClick)
        assertFalse(drawerOpen())
        tap(R.id.btnRateUs)
        assertTrue(drawerOpen())
        tap(R.id.btnPolicy)
        assertFalse(drawerOpen())
        tap(R.id.btnFeedback)
        assertTrue(drawerOpen())
        assertEquals(listOf("onRate", "onPrivacy", "onFeedback"), calls)
    }

    @Test
    fun menuButtonsForwardOnLiftOnly() {
        for (id in listOf(R.id.btnSky, R.id.btnPhotoEditor, R.id.btnPostStory, R.id.llGallery, R.id.llTopApp)) {
            tap(id)
        }
        // llGallery maps to onViewAll and llTopApp to onAdsTopMenu; none of these taps opens the
        // drawer.
        assertEquals(listOf("onSky", "onPhotoEditor", "onPostStory", "onViewAll", "onAdsTopMenu"), calls)
        assertFalse(drawerOpen())

        touch(R.id.btnSky, MotionEvent.ACTION_DOWN)
        assertEquals(0.9f, view(R.id.btnSky).scaleX, 0f)
        touch(R.id.btnSky, MotionEvent.ACTION_MOVE, -50f)
        // Moving out ended the press, so this lift forwards nothing and the count stays at five.
        touch(R.id.btnSky, MotionEvent.ACTION_UP, -50f)
        assertEquals(1f, view(R.id.btnSky).scaleX, 0f)
        assertEquals(5, calls.size)
    }

    @Test
    fun textPanelShowsForwardsAndHides() {
        val panel = view(R.id.llBottomText)
        val background = view(R.id.llViewBg)
        for ((button, callback) in listOf(R.id.llAddTextClick to "onAddTextClick", R.id.llAvailableClick to "onAvailableClick")) {
            tap(R.id.btnTextOnPhoto)
            idle(300)
            assertEquals(0f, panel.translationY, 0f)
            assertEquals(1f, panel.alpha, 0f)
            assertEquals(View.VISIBLE, background.visibility)
            tap(button)
            idle(300)
            assertEquals(callback, calls.last())
            // Hidden means pushed 2500 dp down with the backdrop gone; the loop reopens it for the
            // next button.
            assertEquals(dp(2500f), panel.translationY, 0f)
            assertEquals(View.GONE, background.visibility)
        }
        tap(R.id.btnTextOnPhoto)
        idle(300)
        // A click on the panel itself also hides it.
        panel.performClick()
        idle(300)
        assertEquals(dp(2500f), panel.translationY, 0f)
        assertEquals(View.GONE, background.visibility)
    }

    @Test
    fun cameraButtonScalesAndClicksOnLift() {
        val camera = view(R.id.imgCamera)
        // The camera rests at 1.3, not at the 1.0 other buttons return to, and comes back to 1.3
        // after a lift or a move-out.
        assertEquals(1.3f, camera.scaleX, 0f)
        touch(R.id.imgCamera, MotionEvent.ACTION_DOWN)
        assertEquals(0.9f, camera.scaleY, 0f)
        touch(R.id.imgCamera, MotionEvent.ACTION_UP)
        assertEquals(1.3f, camera.scaleY, 0f)
        assertEquals(listOf("onCameraFilterClick"), calls)

        touch(R.id.imgCamera, MotionEvent.ACTION_DOWN)
        touch(R.id.imgCamera, MotionEvent.ACTION_MOVE, -50f)
        assertEquals(1.3f, camera.scaleX, 0f)
        touch(R.id.imgCamera, MotionEvent.ACTION_UP, -50f)
        assertEquals(1, calls.size)
    }

    @Test
    fun backClosesPanelThenDrawerThenLeaves() {
        var left = 0
        tap(R.id.btnTextOnPhoto)
        tap(R.id.btnSkyMenu)
        idle(300)
        assertTrue(drawerOpen())
        // Each back press undoes one layer: the text panel first, then the drawer, and only then
        // runs the given leave action.
        activity.backPressUiHome { left++ }
        idle(300)
        assertEquals(dp(2500f), view(R.id.llBottomText).translationY, 0f)
        assertTrue(drawerOpen())
        activity.backPressUiHome { left++ }
        assertFalse(drawerOpen())
        assertEquals(0, left)
        activity.backPressUiHome { left++ }
        assertEquals(1, left)
    }

    private fun answerCameraRequest(result: Int) {
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        // Replays the last recorded request through the activity with a single result for the
        // camera.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
    }

    @Test
    fun grantAfterCameraTapForwardsOnce() {
        tap(R.id.imgCamera)
        activity.requestPermission()
        answerCameraRequest(PackageManager.PERMISSION_GRANTED)
        activity.requestPermission()
        answerCameraRequest(PackageManager.PERMISSION_GRANTED)
        // The tap forwards once on its own; the two grants together add only one more call.
        assertEquals(listOf("onCameraFilterClick", "onCameraFilterClick"), calls)
    }

    @Test
    fun denialForwardsNothing() {
        tap(R.id.imgCamera)
        activity.requestPermission()
        answerCameraRequest(PackageManager.PERMISSION_DENIED)
        assertEquals(listOf("onCameraFilterClick"), calls)
    }

    @Test
    fun delayTimeRunsAfterItsTime() {
        var ran = false
        activity.delayTime({ ran = true }, 500)
        idle(499)
        assertFalse(ran)
        idle(1)
        // The action runs at 500 ms, not a millisecond earlier.
        assertTrue(ran)
    }
}
