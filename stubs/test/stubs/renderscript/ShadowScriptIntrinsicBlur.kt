// Stand-in for the device's RenderScript blur kernel, which Robolectric runs as a no-op: a shadow of
// ScriptIntrinsicBlur that keeps the real radius check and computes a Gaussian blur of the set radius
// from the input allocation's bitmap into the output allocation's bitmap.
package stubs.renderscript

import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import kotlin.math.ceil
import kotlin.math.exp

@Implements(ScriptIntrinsicBlur::class)
class ShadowScriptIntrinsicBlur {
    @RealObject
    private lateinit var realBlur: ScriptIntrinsicBlur
    private var radius = 5f
    private var input: Allocation? = null

    @Implementation
    protected fun setRadius(radius: Float) {
        reflector(BlurReflector::class.java, realBlur).setRadius(radius)
        this.radius = radius
    }

    @Implementation
    protected fun setInput(ain: Allocation) {
        reflector(BlurReflector::class.java, realBlur).setInput(ain)
        input = ain
        lastContext = ReflectionHelpers.getField(realBlur, "mRS")
    }

    @Implementation
    protected fun forEach(aout: Allocation) {
        // Unlike the device kernel, which blurs any RGBA allocation, this reads and writes the
        // bitmaps behind the allocations, so only allocations made from bitmaps work here.
        val source = bitmapOf(input!!)
        val target = bitmapOf(aout)
        val w = source.width
        val h = source.height
        val pixels = IntArray(w * h)
        source.getPixels(pixels, 0, w, 0, 0, w, h)
        val r = ceil(radius).toInt()
        val sigma = 0.4f * radius + 0.6f
        val weights = FloatArray(2 * r + 1) { exp(-((it - r) * (it - r)) / (2 * sigma * sigma)) }
        val total = weights.sum()
        val normalized = weights.map { it / total }
        val blurred = pass(pass(pixels, w, h, normalized, 1, 0), w, h, normalized, 0, 1)
        target.setPixels(blurred, 0, w, 0, 0, w, h)
    }

    /** One direction of the separable blur, along a row (dx 1) or a column (dy 1), edges clamped. */
    private fun pass(src: IntArray, w: Int, h: Int, weights: List<Float>, dx: Int, dy: Int): IntArray {
        val r = weights.size / 2
        return IntArray(src.size) { i ->
            val x = i % w
            val y = i / w
            val sum = FloatArray(4)
            for (k in -r..r) {
                val p = src[(y + k * dy).coerceIn(0, h - 1) * w + (x + k * dx).coerceIn(0, w - 1)]
                for (c in 0..3) sum[c] += (p ushr (24 - 8 * c) and 0xFF) * weights[k + r]
            }
            sum.foldIndexed(0) { c, out, v -> out or ((v + 0.5f).toInt().coerceIn(0, 255) shl (24 - 8 * c)) }
        }
    }

    private fun bitmapOf(allocation: Allocation) = ReflectionHelpers.getField<Bitmap>(allocation, "mBitmap")

    /**
     * ScriptIntrinsicBlur has no such member; it is shared by all instances and holds the context
     * of the latest setInput, not of the latest forEach.
     */
    companion object {
        /** The RenderScript context that the last blur ran in, so a test can see it released. */
        var lastContext: RenderScript? = null
    }

    @ForType(ScriptIntrinsicBlur::class)
    interface BlurReflector {
        @Direct
        fun setRadius(radius: Float)

        @Direct
        fun setInput(ain: Allocation)
    }
}
