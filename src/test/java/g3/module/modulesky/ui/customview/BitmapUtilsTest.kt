/*
 * Robolectric tests pinning what BitmapUtils returns for small solid bitmaps, using a 4x4 mask
 * whose left two columns are opaque so each result can be read at one pixel on either side. The
 * blur cases rely on ShadowScriptIntrinsicBlur doing real work.
 */
package g3.module.modulesky.ui.customview

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Point
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowRenderScript
import stubs.renderscript.ShadowScriptIntrinsicBlur

@RunWith(RobolectricTestRunner::class)
class BitmapUtilsTest {
    private val utils = BitmapUtils()

    private fun filled(width: Int, height: Int, color: Int) =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    /** A 4x4 mask, opaque in its left half. */
    private fun leftHalfMask() = filled(4, 4, Color.TRANSPARENT).apply {
        for (x in 0..1) for (y in 0..3) setPixel(x, y, Color.BLACK)
    }

    @Test
    fun resizeTakesHeightFirst() {
        val bm = filled(4, 2, Color.RED)
        // The second argument is the height: a 4x2 bitmap asked for 6 and 2 comes back 2 wide and
        // 6 tall.
        val resized = utils.getResizedBitmap(bm, 6, 2)!!
        assertEquals(2, resized.width)
        assertEquals(6, resized.height)
        assertEquals(Color.RED, resized.getPixel(1, 5))
        assertNull(utils.getResizedBitmap(null, 6, 2))
        // A null bitmap gives null, and a size of zero or less in either argument gives back the
        // same bitmap.
        assertSame(bm, utils.getResizedBitmap(bm, 0, 2))
        assertSame(bm, utils.getResizedBitmap(bm, 6, -1))
    }

    @Test
    fun maskCompositing() {
        val origin = filled(4, 4, Color.RED)
        // The first pair clears where the mask is opaque, the second keeps only there, and none of
        // them alters origin.
        for (cut in listOf(utils.getBitmapBgSk(origin, leftHalfMask()), utils.getBitmapSky(origin, leftHalfMask()))) {
            assertEquals(Color.TRANSPARENT, cut.getPixel(1, 1))
            assertEquals(Color.RED, cut.getPixel(2, 1))
        }
        for (kept in listOf(utils.getBitmapBgs(origin, leftHalfMask()), utils.getMaskAbove(leftHalfMask(), origin))) {
            assertEquals(Color.RED, kept.getPixel(1, 1))
            assertEquals(Color.TRANSPARENT, kept.getPixel(2, 1))
        }
        assertEquals(Color.RED, origin.getPixel(1, 1))

        // Two full 8x8 squares combine so that (4,4) keeps red while (5,5) is cleared.
        val xor = utils.getBitmapHo(filled(8, 8, Color.RED), filled(8, 8, Color.BLUE))
        assertEquals(Color.RED, xor.getPixel(4, 4))
        assertEquals(Color.TRANSPARENT, xor.getPixel(5, 5))
    }

    @Test
    fun elementLayerReusesOneBitmap() {
        val shape = leftHalfMask()
        val sky = filled(4, 4, Color.BLUE)
        val test = utils.getBitmapElementTest(shape, sky, Matrix())
        assertEquals(Color.TRANSPARENT, test.getPixel(1, 1))
        assertEquals(Color.BLUE, test.getPixel(2, 1))

        val cut = utils.getBitmapElementCut(shape, sky, Matrix())
        // Both calls return one bitmap the instance reuses, so each call overwrites the previous
        // result; this one keeps sky inside the shape.
        assertSame(test, cut)
        assertEquals(Color.BLUE, cut.getPixel(1, 1))
        assertEquals(Color.TRANSPARENT, cut.getPixel(2, 1))

        // A 1x1 green source translated by (3,2) lands at that pixel and nothing else is drawn.
        val moved = utils.getBitmapDefaultElement(shape, filled(1, 1, Color.GREEN), Matrix().apply { setTranslate(3f, 2f) })
        assertSame(test, moved)
        assertEquals(Color.GREEN, moved.getPixel(3, 2))
        assertEquals(Color.TRANSPARENT, moved.getPixel(0, 0))

        // A fresh instance, so the layer shared by the calls above plays no part.
        val people = BitmapUtils().getBitmapElementPeople(shape, sky, Matrix(), filled(4, 4, Color.WHITE))
        assertEquals(Color.BLUE, people.getPixel(0, 3))
        assertEquals(Color.TRANSPARENT, people.getPixel(3, 3))
    }

    @Test
    fun stampsEveryFifthPoint() {
        val points = ArrayList((0..10).map { Point(it, 0) })
        val stamped = utils.drawBitmapAddToPoint(filled(11, 1, Color.TRANSPARENT), filled(1, 1, Color.RED), points)
        // Of eleven points on x 0 to 10, only 0, 5 and 10 get the red stamp.
        for (x in 0..10) assertEquals(if (x % 5 == 0) Color.RED else Color.TRANSPARENT, stamped.getPixel(x, 0))
    }

    @Test
    fun blurSpreadsLightAndChecksRadius() {
        val context = RuntimeEnvironment.getApplication()
        val dot = filled(9, 9, Color.BLACK).apply { setPixel(4, 4, Color.WHITE) }
        for (blurred in listOf(utils.blur(context, 2f, dot), utils.blurBitmap(context, dot, 2))) {
            assertEquals(Bitmap.Config.ARGB_8888, blurred.config)
            assertTrue(Color.red(blurred.getPixel(4, 4)) in 1..254)
            assertTrue(Color.red(blurred.getPixel(5, 4)) > 0)
            assertEquals(Color.red(blurred.getPixel(3, 4)), Color.red(blurred.getPixel(5, 4)))
            // With radius 2 the kernel spans two pixels each way, so the corner, four away from
            // the dot, stays black.
            assertEquals(Color.BLACK, blurred.getPixel(0, 0))
        }
        assertEquals(Color.WHITE, dot.getPixel(4, 4))
        utils.blur(context, 2f, dot)
        assertTrue(Shadow.extract<ShadowRenderScript>(ShadowScriptIntrinsicBlur.lastContext).isDestroyed)
        // Radii of 0 and 26 fall outside what ScriptIntrinsicBlur accepts and throw, while
        // blurBitmap hands back its input for 26.
        assertThrows(Exception::class.java) { utils.blur(context, 0f, dot) }
        assertThrows(Exception::class.java) { utils.blur(context, 26f, dot) }
        assertSame(dot, utils.blurBitmap(context, dot, 26))
    }
}
