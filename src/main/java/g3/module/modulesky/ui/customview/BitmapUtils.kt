/*
 * Cuts, combines, resizes and blurs Android bitmaps. Most mask methods copy one bitmap into a
 * mutable bitmap and draw a second one over it with a Porter-Duff mode: DST_OUT removes pixels
 * where the mask is opaque, DST_IN keeps only those pixels, SRC_IN paints the source through the
 * mask, and XOR clears overlaps. The four methods that draw into bitmapSky share one output
 * bitmap. It is created on their first call, then cleared and redrawn on each later call, so every
 * call returns the same object and overwrites the previous result. Each blur creates and destroys
 * its own RenderScript context.
 */
package g3.module.modulesky.ui.customview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

class BitmapUtils {
    /**
     * Shared output for getBitmapElementTest, getBitmapElementCut, getBitmapDefaultElement and
     * getBitmapElementPeople. It stays null until the first of these runs, and its size and config
     * are fixed by the bitmap copied then.
     */
    var bitmapSky: Bitmap? = null

    fun getResizedBitmap(bm: Bitmap?, newHeight: Int, newWidth: Int): Bitmap? {
        // A null bitmap or a non-positive target size returns the input unchanged. Note that
        // height comes before width in the parameters.
        if (bm == null || newHeight <= 0 || newWidth <= 0) return bm
        val width = bm.width
        val height = bm.height
        // Scale factors are target size over source size, so a 200x100 source resized to width 400
        // and height 50 gets scales 2.0 and 0.5.
        val scaleWidth = (newWidth.toFloat() / width)
        val scaleHeight = (newHeight.toFloat() / height)
        val matrix = Matrix()
        matrix.postScale(scaleWidth, scaleHeight)
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true)
    }


    fun getBitmapBgSk(bitmapDefault: Bitmap, bitmapMask: Bitmap): Bitmap {
        val paint = Paint()
        // Canvas needs a mutable bitmap, hence the copy with the mutable flag set.
        val newBmp = bitmapDefault.copy(bitmapDefault.config, true)
        val canvas = Canvas(newBmp)
        canvas.drawBitmap(newBmp, 0f, 0f, paint)
        // DST_OUT keeps destination pixels scaled by one minus the mask alpha, so fully opaque
        // mask pixels leave transparency.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        canvas.drawBitmap(bitmapMask, 0f, 0f, paint)
        return newBmp
    }

    fun getBitmapElementTest(bitmapDefault: Bitmap, bitmapMask: Bitmap, matrixElement: Matrix): Bitmap{
        val paint = Paint()
        if (bitmapSky == null)
            bitmapSky = bitmapMask.copy(bitmapMask.config, true)
        val canvas = Canvas(bitmapSky!!)
        // Clearing is needed because bitmapSky still holds the previous call's drawing.
        bitmapSky!!.eraseColor(Color.TRANSPARENT)
        canvas.drawBitmap(bitmapMask, 0f, 0f, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        canvas.drawBitmap(bitmapDefault, 0f, 0f, paint)
        return bitmapSky!!
    }

    /**
     * Leaves the mask visible only where bitmapDefault is opaque, with alpha multiplied by
     * bitmapDefault's alpha.
     */
    fun getBitmapElementCut(bitmapDefault: Bitmap, bitmapMask: Bitmap, matrixElement: Matrix): Bitmap{
        val paint = Paint()
        if (bitmapSky == null)
            bitmapSky = bitmapDefault.copy(bitmapDefault.config, true)
        val canvas = Canvas(bitmapSky!!)
        bitmapSky!!.eraseColor(Color.TRANSPARENT)
        canvas.drawBitmap(bitmapMask, 0f, 0f, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        canvas.drawBitmap(bitmapDefault, 0f, 0f, paint)
        return bitmapSky!!
    }

    fun getBitmapDefaultElement(bitmapDefault: Bitmap, bitmapMask: Bitmap, matrixElement: Matrix): Bitmap{
        val paint = Paint()
        if (bitmapSky == null)
            bitmapSky = bitmapDefault.copy(bitmapDefault.config, true)
        val canvas = Canvas(bitmapSky!!)
        bitmapSky!!.eraseColor(Color.TRANSPARENT)
        // Here the mask is drawn through matrixElement, so it can be moved, scaled or rotated on
        // the shared bitmap.
        canvas.drawBitmap(bitmapMask, matrixElement,paint)
        return bitmapSky!!
    }

    fun getBitmapElementPeople(bitmapDefault: Bitmap, bitmapMask: Bitmap, matrixElement: Matrix, bitmapCutSky: Bitmap?): Bitmap {
        val paint = Paint()
        if (bitmapSky == null)
            // bitmapCutSky only supplies size and config, and only on the first call. It must be
            // non-null then, or the !! throws.
            bitmapSky = bitmapCutSky!!.copy(bitmapCutSky.config, true)
        val canvas = Canvas(bitmapSky!!)
        bitmapSky!!.eraseColor(Color.TRANSPARENT)
        canvas.drawBitmap(bitmapMask, 0f, 0f, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        canvas.drawBitmap(bitmapDefault, 0f, 0f, paint)
        return bitmapSky!!
    }

    fun getBitmapBgs(bitmapDefault: Bitmap, bitmapMask: Bitmap): Bitmap {
        val paint = Paint()
        val newBmp = bitmapDefault.copy(bitmapDefault.config, true)
        val canvas = Canvas(newBmp)
        canvas.drawBitmap(newBmp, 0f, 0f, paint)
        // DST_IN keeps the copy only where the mask has alpha, so transparent mask areas become
        // transparent.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        canvas.drawBitmap(bitmapMask, 0f, 0f, paint)
        return newBmp
    }

    fun getBitmapSky(bitmapDefault: Bitmap, bitmapMask: Bitmap): Bitmap {
        val paint = Paint()
        // Starts from a fresh transparent ARGB_8888 bitmap, so the result is ARGB_8888 whatever
        // bitmapDefault's config.
        val newBmp = Bitmap.createBitmap(
            bitmapDefault.width, bitmapDefault.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(newBmp)
        canvas.drawBitmap(bitmapDefault, 0f, 0f, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        canvas.drawBitmap(bitmapMask, 0f, 0f, paint)
        return newBmp
    }


    fun getBitmapHo(bitmapDefault: Bitmap, bitmapMask: Bitmap): Bitmap {
        val paint = Paint()
        val newBmp = bitmapDefault.copy(bitmapDefault.config, true)
        val canvas = Canvas(newBmp)
        canvas.drawBitmap(newBmp, 0f, 0f, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
        // The mask is offset 5 pixels right and down, and XOR clears pixels where both images are
        // opaque.
        canvas.drawBitmap(bitmapMask, 5f, 5f, paint)
        return newBmp
    }

    fun drawBitmapAddToPoint(bitmapDefault: Bitmap, bitmapMask: Bitmap, listPoint: ArrayList<Point>): Bitmap {
        val paint = Paint()
        val newBmp = bitmapDefault.copy(bitmapDefault.config, true)
        val canvas = Canvas(newBmp)
        listPoint.size.let { size ->
            for (i in 0 until size) {
                // Only every fifth point gets a stamp: with 12 points, indices 0, 5 and 10 are
                // used. Each stamp's top-left corner sits on the point.
                if (i % 5 == 0) {

                    canvas.drawBitmap(bitmapMask, listPoint[i].x.toFloat(), listPoint[i].y.toFloat(), paint)
                }
            }
        }
        return newBmp
    }

    fun getMaskAbove(bitmapMask: Bitmap, bitmapOrigin: Bitmap): Bitmap {
        val paint = Paint()
        // The copy takes the mask's pixels but bitmapOrigin's config. SRC_IN then paints
        // bitmapOrigin only where the mask is opaque.
        val newBmp = bitmapMask.copy(bitmapOrigin.config, true)
        val canvas = Canvas(newBmp)
        canvas.drawBitmap(newBmp, 0f, 0f, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmapOrigin, 0f, 0f, paint)
        return newBmp
    }

    fun blur(context: Context, radius: Float, bitmap: Bitmap): Bitmap {
        val newBitmap = bitmap.copy(bitmap.config, true)

        val renderScript = RenderScript.create(context)

        // Both allocations are backed by the same copy. The blur reads allocIn, and the result is
        // written back into that copy by copyTo.
        val allocIn = Allocation.createFromBitmap(renderScript, newBitmap)
        val allocOut = Allocation.createFromBitmap(renderScript, newBitmap)

        try {
            val blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript)).apply {
                setInput(allocIn)
                setRadius(radius) // radius must be 0 < r <= 25
                forEach(allocOut)
            }

            allocOut.copyTo(newBitmap)
            blurScript.destroy()
        } finally {
            allocIn.destroy()
            allocOut.destroy()
            renderScript.destroy()
        }

        return newBitmap
    }

     /**
      * Returns a new ARGB_8888 bitmap. On any exception, including an out-of-range radius, it
      * returns the input bitmap itself.
      */
     fun blurBitmap(mContext: Context?, input: Bitmap, radius: Int) : Bitmap{
        var rsContext: RenderScript? = null
        try {
            rsContext = RenderScript.create(mContext)
            val inAlloc = Allocation.createFromBitmap(rsContext, input)
            val theIntrinsic = ScriptIntrinsicBlur.create(rsContext, Element.U8_4(rsContext))
            theIntrinsic.setRadius(radius.toFloat())
            theIntrinsic.setInput(inAlloc)
            val outBitmap = Bitmap.createBitmap(
                input.width,
                input.height,
                Bitmap.Config.ARGB_8888
            )
            val outAlloc = Allocation.createFromBitmap(rsContext, outBitmap)
            theIntrinsic.forEach(outAlloc)
            outAlloc.copyTo(outBitmap)
            return outBitmap
        } catch (e: Exception) {
           return input
        } finally {
            // The context is released on both the success path and the failure path.
            rsContext?.destroy()
        }
    }
}
