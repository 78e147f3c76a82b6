/*
 * Runs a full-screen home menu. On start it measures the screen, widens four menu buttons, and
 * plays a splash animation that moves the logo and title toward the screen centre. Touch handlers
 * either forward to an OnMenuListener supplied through setOnListener, toggle a start-side drawer,
 * or slide a bottom text panel in and out. A camera tap sets isCameraClick; the callback given to
 * PermissionApp repeats onCameraFilterClick only while that flag is set, then clears it.
 * backPressUiHome closes the text panel first, then the drawer, and only then runs the caller's
 * callback.
 */
package g3.module.homeskyphoto

import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.github.florent37.viewanimator.ViewAnimator.animate

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.OnCustomTouchListener
import lib.mylibutils.UtilLibAnimKotlin

class HomeSkyActivity : AppCompatActivity() {
    /**
     * Stays null until setOnListener is called, and every forwarding handler checks for null, so
     * taps before that forward nothing.
     */
    private var onMenuListener: OnMenuListener? = null
    private var permissionApp: PermissionApp? = null
    private var sizeIconX = 0
    private var sizeX = 0
    private var sizeY = 0
    /**
     * Width in pixels of txtSkyEditor, recorded once after its first layout pass and 0 until then;
     * the title centring in showAnimation subtracts half of it.
     */
    private var sizeTxtSky = 0
    /**
     * Fraction of screen width given to each main button, e.g. 1080 px wide gives (1080 *
     * 0.56).toInt() = 604 px, truncated from 604.8.
     */
    private val ratioSize = 0.56
    /**
     * Set by the camera tap and read and cleared by the callback passed to PermissionApp.
     */
    private var isCameraClick = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A window feature must be requested before setContentView adds content, otherwise the
        // framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_home_sky)
        // Registers the layout listener before resizeItemView posts the animation runnable, which
        // reads sizeTxtSky.
        getMaxSize()
        resizeItemView()
        // The lambda only acts when the camera was tapped, so it calls onCameraFilterClick at most
        // once per tap and then resets the flag.
        permissionApp = PermissionApp(this) {
            if (isCameraClick) {
                if (onMenuListener != null) {
                    onMenuListener!!.onCameraFilterClick()
                }
                isCameraClick = false
            }
        }
        listener()
    }

    private fun getMaxSize() {
        val textView = findViewById<TextView>(R.id.txtSkyEditor)
        val vto = textView.viewTreeObserver
        // The listener removes itself on its first call, so sizeTxtSky reflects only the first
        // layout and is not overwritten on later passes.
        vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                sizeTxtSky = findViewById<TextView>(R.id.txtSkyEditor).width
                findViewById<TextView>(R.id.txtSkyEditor)
                    .viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    private fun resizeItemView() {
        val size = Point()
        // Fills size with the display size in pixels; these values drive both the button widths
        // and the animation targets.
        windowManager.defaultDisplay.getSize(size)
        sizeX = size.x
        sizeY = size.y
        // showAnimation only posts work to imgLogoSplash, so its body runs later, after the widths
        // below have been assigned.
        showAnimation()
        val rightSize = (sizeX * ratioSize).toInt()
        findViewById<View>(R.id.btnSky).layoutParams.width = rightSize
        findViewById<View>(R.id.btnPhotoEditor).layoutParams.width = rightSize
        findViewById<View>(R.id.btnTextOnPhoto).layoutParams.width = rightSize
        findViewById<View>(R.id.btnPostStory).layoutParams.width = rightSize
    }

    fun setOnListener(callback: OnMenuListener) {
        onMenuListener = callback
    }

    private fun showAnimation() {
        val imgLogo = findViewById<ImageView>(R.id.imgLogoSplash)
        // Posting defers the reads until the view is attached and laid out; getLocationOnScreen
        // reports meaningless coordinates before that.
        imgLogo.post {
            val location = IntArray(2)
            findViewById<View>(R.id.imgLogoSplash).getLocationOnScreen(location)
            sizeIconX = location[0]
            val sizeIconY = location[1]
            findViewById<View>(R.id.txtSkyEditor).getLocationOnScreen(location)
            val sizeTextX = location[0]
            val sizeTextY = location[1]
            // All six animations share this duration and start together, so they finish at the
            // same time.
            val duration = 1700L
            animate(findViewById(R.id.imgIconCenterSplash))
                .scaleX(1.0f).scaleY(1.0f)
                .duration(duration).start()
            animate(findViewById(R.id.imgTopSplash))
                .translationX(convertDpToPixel(-100f))
                .translationY(convertDpToPixel(-150f))
                .duration(duration).start()
            animate(findViewById(R.id.imgSplashButton))
                .translationX(convertDpToPixel(-100f))
                .translationY(convertDpToPixel(80f))
                .duration(duration).start()
            animate(findViewById(R.id.imgSplashCenter))
                .translationX(convertDpToPixel(250f))
                .duration(duration).start()

            // logo
            animate(findViewById(R.id.imgLogoSplash))
                .rotation(360f)
                .translationY(
                    sizeY / 2f - convertDpToPixel(50f) -
                            convertDpToPixel(15f) - convertDpToPixel(50f)
                )
                .translationX(
                    sizeX / 2f - sizeIconX -
                            convertDpToPixel(15f)
                )
                .scale(1.6f)
                .duration(duration).start()

            //title
            animate(findViewById(R.id.txtSkyEditor))
                .translationY(
                    sizeY / 2f - convertDpToPixel(50f) -
                            convertDpToPixel(15f) + convertDpToPixel(50f)
                )
                .translationX(
                    sizeX / 2f - sizeTextX -
                            sizeTxtSky / 2f
                )
                .scale(1.6f)
                .duration(duration).start()
        }
    }

    /**
     * Wires every touchable view; most use the library scale-touch helper, while the camera uses
     * setScaleClick.
     */
    private fun listener() {
        findViewById<View>(R.id.llMenuView)
            .setOnClickListener { System.out.print("notify_permission") }
        findViewById<View>(R.id.rlSplashSky).setOnClickListener { System.out.print(false) }
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById(R.id.btnSkyMenu)
        ) { v: View?, event: MotionEvent? -> toggleDrawerLayout() }
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById(R.id.btnSky)
        ) { v: View?, event: MotionEvent? -> toggleDrawerLayout() }
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById(R.id.btnSky)
        ) { v: View?, event: MotionEvent? -> if (onMenuListener != null) onMenuListener!!.onSky() }
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById(R.id.btnPhotoEditor)
        ) { v: View?, event: MotionEvent? -> if (onMenuListener != null) onMenuListener!!.onPhotoEditor() }
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById(R.id.btnTextOnPhoto)
        ) { v: View?, event: MotionEvent? -> showTextButton() }
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById(R.id.btnPostStory)
        ) { v: View?, event: MotionEvent? -> if (onMenuListener != null) onMenuListener!!.onPostStory() }
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById(R.id.llGallery)
        ) { v: View?, event: MotionEvent? -> if (onMenuListener != null) onMenuListener!!.onViewAll() }
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById(R.id.llTopApp)
        ) { v: View?, event: MotionEvent? -> if (onMenuListener != null) onMenuListener!!.onAdsTopMenu() }

        //MENU
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById(R.id.btnHomeClick)
        ) { v: View?, event: MotionEvent? -> toggleDrawerLayout() }
        // The semicolon ends the if, so the drawer toggles even when no listener is set; the same
        // holds for the two handlers below.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById(R.id.btnRateUs)
        ) { v: View?, event: MotionEvent? -> if (onMenuListener != null) onMenuListener!!.onRate();toggleDrawerLayout() }
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById(R.id.btnPolicy)
        ) { v: View?, event: MotionEvent? -> if (onMenuListener != null) onMenuListener!!.onPrivacy();toggleDrawerLayout() }
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById(R.id.btnFeedback)
        ) { v: View?, event: MotionEvent? -> if (onMenuListener != null) onMenuListener!!.onFeedback();toggleDrawerLayout() }
        // hideTextButton runs whether or not a listener is set, so choosing either text option
        // always closes the panel.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById(R.id.llAddTextClick)
        ) { v: View?, event: MotionEvent? -> if (onMenuListener != null) onMenuListener!!.onAddTextClick();hideTextButton() }
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById(R.id.llAvailableClick)
        ) { v: View?, event: MotionEvent? -> if (onMenuListener != null) onMenuListener!!.onAvailableClick();hideTextButton() }

        // camera
        setScaleClick(
            findViewById(R.id.imgCamera)
        ) { v: View?, event: MotionEvent? ->
            isCameraClick = true
            // isCameraClick is set before this call and left true, so the PermissionApp callback
            // can still fire onCameraFilterClick once more before clearing it.
            if (onMenuListener != null) {
                onMenuListener!!.onCameraFilterClick()
            }
        }
        // Tapping the panel itself also hides it, alongside the back-press path.
        findViewById<View>(R.id.llBottomText).setOnClickListener { v: View? ->
            hideTextButton()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // PermissionApp is created in onCreate, so the null check matters only for results that
        // arrive before then.
        if (permissionApp != null) {
            permissionApp!!.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults,
                this
            )
        }
    }

    fun delayTime(data: () -> Unit, time: Long) {
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one, such as the main thread.
        val handler = Handler()
        handler.postDelayed({ data() }, time)
    }

    fun requestPermission() {
        if (permissionApp != null) {
            permissionApp!!.requestPermission(this)
        }
    }

    /**
     * The same call opens a closed start drawer or closes an open one, which is why the menu
     * button and the home button share it.
     */
    private fun toggleDrawerLayout() {
        if (findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
        } else {
            findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START)
        }
    }

    /**
     * Back handling runs in priority order: visible text panel, then open drawer, then
     * onBackSuccess. Each earlier case consumes the press and returns.
     */
    fun backPressUiHome(onBackSuccess: () -> Unit) {
        // check text button
        val llBottomText = findViewById<RelativeLayout>(R.id.llBottomText)
        // Exactly 0 means showTextButton's slide has finished. During either slide the offset is
        // nonzero, so a press then falls through to the drawer check.
        if (llBottomText.translationY == 0f) {
            hideTextButton()
            return
        }

        // check menu
        if (findViewById<DrawerLayout>(R.id.drawerLayout)
                .isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawerLayout)
                .closeDrawer(GravityCompat.START)
            return
        }

        onBackSuccess()
    }

    private fun convertDpToPixel(dp: Float): Float {
        // Scales by densityDpi / 160, e.g. at 480 dpi 50 dp becomes 50 * 3 = 150 px.
        return dp * (resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }

    /**
     * Slides the panel back to its laid-out position and fades it in over 300 ms, making the
     * dimmed background visible first so its fade can be seen.
     */
    private fun showTextButton() {
        animate(findViewById(R.id.llBottomText))
            .translationY(convertDpToPixel(0f))
            .alpha(0f, 1f)
            .duration(300).start()
        findViewById<View>(R.id.llViewBg).visibility = View.VISIBLE
        animate(findViewById(R.id.llViewBg))
            .alpha(0f, 1f)
            .duration(300).start()
    }

    /**
     * Pushes the panel 2500 dp down, which is far enough to leave any screen, while fading it out.
     */
    private fun hideTextButton() {
        animate(findViewById(R.id.llBottomText))
            .translationY(convertDpToPixel(2500f))
            .alpha(1f, 0f)
            .duration(300).start()
        animate(findViewById(R.id.llViewBg))
            .alpha(1f, 0f)
            .duration(200).start()

        // 220 ms is just past the 200 ms background fade, so the view is removed only after it has
        // become fully transparent.
        Handler().postDelayed({
            findViewById<View>(R.id.llViewBg).visibility = View.GONE
        }, 220)
    }

    /**
     * Gives the view press feedback: it shrinks to 0.9 on touch down and returns to 1.3 on release
     * or move-out. The click fires only on release, so views rest at 1.3 after the first touch,
     * not at 1.0.
     */
    fun setScaleClick(
        view: View,
        customClickListener: OnCustomClickListener?
    ) {
        UtilLibAnimKotlin.setOnCustomTouchView(
            view,
            object : OnCustomTouchListener {
                override fun OnCustomTouchMoveOut(
                    v: View,
                    event: MotionEvent
                ) {
                    setScale(1.3f)
                }

                override fun OnCustomTouchDown(v: View, event: MotionEvent) {
                    setScale(0.9f)
                }

                override fun OnCustomTouchUp(v: View, event: MotionEvent) {
                    setScale(1.3f)
                    if (customClickListener != null) {
                        customClickListener.OnCustomClick(v, event)
                    }
                }

                // Other touch events leave the scale unchanged and do not fire the click.
                override fun OnCustomTouchOther(v: View, event: MotionEvent) {}

                private fun setScale(scale: Float) {
                    view.scaleX = scale
                    view.scaleY = scale
                }
            }
        )
    }

}
