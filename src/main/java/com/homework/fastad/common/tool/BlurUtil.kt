/*
 * Applies a stack blur to a bitmap's RGB channels, and offers helpers that shrink a bitmap to an
 * eighth of its size, blur it off the main thread and deliver the result to an ImageView
 * background or a callback. fastBlur first runs a horizontal pass into separate red, green and
 * blue planes. A vertical pass then reads those planes and writes back into the pixel array,
 * keeping each pixel's alpha. The coroutine helpers scale the image on Dispatchers.Default, blur
 * it with radius 2 and switch to Dispatchers.Main to deliver the result or take the error path.
 * setBlurBackground is the null-checked entry point that sends a missing bitmap to the fallback.
 */
package com.homework.fastad.common.tool

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.homework.fastad.util.AdTrackLog
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object BlurUtil {
    /**
     * 快速模糊图片
     *
     * @param sentBitmap      需要模糊的图片
     * @param radius          模糊半径
     * @param canReuseInBitmap 当前的图片是否可以重用
     * @return 模糊后的图片，半径小于1时返回null
     */
    fun fastBlur(sentBitmap: Bitmap, radius: Int, canReuseInBitmap: Boolean): Bitmap? {
        // 是否可以重用
        val bitmap: Bitmap
        // When canReuseInBitmap is true the caller's bitmap is overwritten in place; otherwise a
        // mutable copy is blurred, using RGB_565 when the source config is null.
        if (canReuseInBitmap) {
            bitmap = sentBitmap
        } else {
            val config = sentBitmap.config ?: Bitmap.Config.RGB_565
            bitmap = sentBitmap.copy(config, true)
        }
        // 半径小于1时不处理
        if (radius < 1) {
            return null
        }
        //图片宽度
        val w = bitmap.width
        //图片高度
        val h = bitmap.height
        //图片像素
        val pixels  = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        //最大横坐标
        val wm = w - 1
        //最大纵坐标
        val hm = h - 1
        // wh is the pixel count and sizes the three channel planes that hold the horizontal pass
        // output.
        val wh = w * h
        //模糊窗口大小
        val div = radius + radius + 1
        //红色
        val r = IntArray(wh)
        //绿色
        val g = IntArray(wh)
        //蓝
        val b = IntArray(wh)
        var _rsum: Int
        var _gsum :Int
        var _bsum:Int
        var _r_in_sum:Int
        var _g_in_sum :Int
        var _b_in_sum:Int
        var _r_out_sum :Int
        var _g_out_sum :Int
        var _b_out_sum :Int
        //边界裁剪后的采样位置
        val vmin = IntArray(max(w.toDouble(), h.toDouble()).toInt())
        // divsum is radius + 1, and the triangular weights 1..radius+1..1 add up to divsum
        // squared; with radius 2, div is 5, the weights 1,2,3,2,1 sum to 9, and dv[2295] gives
        // 255.
        val divsum = (div + 1).shr(1)
        val _temp = divsum * divsum
        // 加权和到平均值的查找表
        val dv = IntArray(_temp * 256)
        for (i in 0 until _temp * 256) {
            dv[i] = i / _temp
        }
        // stack is a ring buffer of div RGB samples covering the current window, and stackpointer
        // marks its centre slot.
        val stack = Array(div) { IntArray(3) }
        var stackpointer: Int
        var stackstart: Int
        var rbs: Int
        var sir: IntArray?
        var r1 = radius + 1
        var yi = 0
        var yw = 0
        // 水平方向
        for (y in 0 until h) {
            _rsum = 0
            _gsum = 0
            _bsum = 0
            _r_out_sum = 0
            _g_out_sum = 0
            _b_out_sum = 0
            _r_in_sum = 0
            _g_in_sum = 0
            _b_in_sum = 0
            // Seeds the row window with offsets from -radius to radius, clamped to column 0..wm so
            // the edge pixel repeats, each weighted radius + 1 - |i|; samples at or left of centre
            // go to the out sums, the rest to the in sums.
            for (i in -radius..radius) {
                val d = i.toDouble()
                val p = pixels[yi + min(wm.toDouble(), max(d, 0.0))
                    .toInt()]
                sir = stack[i + radius]
                sir!![0] = (0x00ff0000 and p) shr 16
                sir[1] = (0x0000ff00 and p) shr 8
                sir[2] = 0x000000ff and p
                rbs = r1 - Math.abs(i.toDouble()).toInt()
                _rsum += sir[0] * rbs
                _gsum += sir[1] * rbs
                _bsum += sir[2] * rbs
                if (i > 0) {
                    _r_in_sum += sir[0]
                    _g_in_sum += sir[1]
                    _b_in_sum += sir[2]
                } else {
                    _r_out_sum += sir[0]
                    _g_out_sum += sir[1]
                    _b_out_sum += sir[2]
                }
            }
            stackpointer = radius
            for (x in 0 until w) {
                // After each output, the window slides: out sums are subtracted, the oldest slot
                // is refilled with the next right-hand sample, in sums are added, and the new
                // centre sample moves from the in side to the out side.
                r[yi] = dv[_rsum]
                g[yi] = dv[_gsum]
                b[yi] = dv[_bsum]
                _rsum -= _r_out_sum
                _gsum -= _g_out_sum
                _bsum -= _b_out_sum
                // Adding div keeps the index non-negative before the modulo; with radius 2 and
                // stackpointer 2 this is (2 - 2 + 5) % 5 = 0, the oldest slot.
                stackstart = stackpointer - radius + div
                sir = stack[stackstart % div]
                _r_out_sum -= sir!![0]
                _g_out_sum -= sir[1]
                _b_out_sum -= sir[2]
                // The clamped incoming column is the same for every row, so it is filled only on
                // row 0; x + radius + 1 is capped at wm so the right edge repeats.
                if (y == 0) {
                    vmin[x] = min((x + radius + 1).toDouble(), wm.toDouble())
                        .toInt()
                }
                val p = pixels[yw + vmin[x]]
                sir[0] = (0x00ff0000 and p) shr 16
                sir[1] = (0x0000ff00 and p) shr 8
                sir[2] = 0x000000ff and p
                _r_in_sum += sir[0]
                _g_in_sum += sir[1]
                _b_in_sum += sir[2]
                _rsum += _r_in_sum
                _gsum += _g_in_sum
                _bsum += _b_in_sum
                stackpointer = (stackpointer + 1) % div
                sir = stack[stackpointer % div]
                _r_out_sum += sir!![0]
                _g_out_sum += sir[1]
                _b_out_sum += sir[2]
                _r_in_sum -= sir[0]
                _g_in_sum -= sir[1]
                _b_in_sum -= sir[2]
                yi++
            }
            yw += w
        }
        // 竖直方向
        for (x in 0 until w) {
            _rsum = 0
            _gsum = 0
            _bsum = 0
            _r_out_sum = 0
            _g_out_sum = 0
            _b_out_sum = 0
            _r_in_sum = 0
            _g_in_sum = 0
            _b_in_sum = 0
            // Starting at -radius rows lets max(0, yi) clamp rows above the top to row 0 while the
            // column window is seeded.
            yi = -radius * w
            for (i in -radius..radius) {
                val yi2 =
                    max(0.0, yi.toDouble()) + x.toDouble()
                sir = stack[i + radius]
                sir!![0] = r[yi2.toInt()]
                sir[1] = g[yi2.toInt()]
                sir[2] = b[yi2.toInt()]
                rbs = r1 - Math.abs(i.toDouble()).toInt()
                _rsum += r[yi2.toInt()] * rbs
                _gsum += g[yi2.toInt()] * rbs
                _bsum += b[yi2.toInt()] * rbs
                if (i > 0) {
                    _r_in_sum += sir[0]
                    _g_in_sum += sir[1]
                    _b_in_sum += sir[2]
                } else {
                    _r_out_sum += sir[0]
                    _g_out_sum += sir[1]
                    _b_out_sum += sir[2]
                }
                if (i < hm) {
                    yi += w
                }
            }
            yi = x
            stackpointer = radius
            for (y in 0 until h) {
                // 保留原透明度
                pixels[yi] = -0x1000000 and pixels[yi] or (dv[_rsum] shl 16) or (dv[_gsum] shl 8) or dv[_bsum]
                _rsum -= _r_out_sum
                _gsum -= _g_out_sum
                _bsum -= _b_out_sum
                stackstart = stackpointer - radius + div
                sir = stack[stackstart % div]
                _r_out_sum -= sir!![0]
                _g_out_sum -= sir[1]
                _b_out_sum -= sir[2]
                // Here vmin stores the clamped row already multiplied by w, so x + vmin[y] is the
                // flat index of the incoming sample.
                if (x == 0) {
                    vmin[y] =
                        min((y + r1).toDouble(), hm.toDouble())
                            .toDouble()
                            .toInt() * w
                }
                val p = x + vmin[y]
                sir[0] = r[p]
                sir[1] = g[p]
                sir[2] = b[p]
                _r_in_sum += sir[0]
                _g_in_sum += sir[1]
                _b_in_sum += sir[2]
                _rsum += _r_in_sum
                _gsum += _g_in_sum
                _bsum += _b_in_sum
                stackpointer = (stackpointer + 1) % div
                sir = stack[stackpointer]
                _r_out_sum += sir!![0]
                _g_out_sum += sir[1]
                _b_out_sum += sir[2]
                _r_in_sum -= sir[0]
                _g_in_sum -= sir[1]
                _b_in_sum -= sir[2]
                yi += w
            }
        }
        // Writes the result back into bitmap, which is the caller's own object when reuse was
        // allowed.
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
        return bitmap
    }

    /**
     * 模糊后设置为背景
     */
    fun blurAndSetBackGroundFastBlur(view: ImageView, bitmap: Bitmap, errorCall: (() -> Unit)?) {
        // overlay first holds the scaled bitmap and then the blur result, and it is read again
        // after switching to the main thread.
        var overlay: Bitmap? = null
        val done = AtomicBoolean(false)
        GlobalScope.launch(Dispatchers.Default) {
            try {
                // Each side is divided by 8 and truncated, so 800x600 becomes 100x75; a side under
                // 8 gives 0, createBitmap throws, and the catch routes the failure to errorCall.
                val newBitmap = Bitmap.createBitmap(
                    ((bitmap.width) / 8F).toInt(),
                    ((bitmap.height) / 8F).toInt(),
                    Bitmap.Config.RGB_565
                )
                overlay = newBitmap
                Canvas(newBitmap).apply {
                    // The negative translate shifts the source by the view's left and top, scaled
                    // to the reduced canvas; FILTER_BITMAP_FLAG smooths the downscale before
                    // blurring.
                    translate(-view.left  / 8F, -view.top  / 8F)
                    scale(1 / 8F, 1 / 8F)
                    val paint = Paint()
                    paint.flags = Paint.FILTER_BITMAP_FLAG
                    drawBitmap(bitmap, 0F, 0F, paint)
                }
                // Reuse is allowed because newBitmap is mutable and owned only by this coroutine.
                overlay = fastBlur(newBitmap, 2, true)
                done.set(true)
                withContext(Dispatchers.Main) {
                    // The background is set only when the blur returned a bitmap; otherwise
                    // errorCall runs on the main thread.
                    if (done.get() && overlay != null) {
                        view.background = BitmapDrawable(view.context.resources, overlay)
                    } else {
                        errorCall?.invoke()
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    errorCall?.invoke()
                }
            }
        }
    }

    /**
     * Runs the same scale-and-blur pipeline with an explicit offset pair, sets done, and always
     * calls doneCall on the main thread. On failure it passes whatever overlay held: null, or the
     * unblurred scaled bitmap.
     */
    private fun trueFastBlur(
        originBitmap: Bitmap,
        blurLeftAndTop: Pair<Int, Int>,
        done: AtomicBoolean,
        doneCall: (Bitmap?) -> Unit
    ) {
        var overlay: Bitmap? = null
        GlobalScope.launch(Dispatchers.Default) {
            try {
                val newBitmap = Bitmap.createBitmap(
                    ((originBitmap.width) / 8F).toInt(),
                    ((originBitmap.height) / 8F).toInt(),
                    Bitmap.Config.RGB_565
                )
                overlay = newBitmap
                Canvas(newBitmap).apply {
                    translate(-blurLeftAndTop.first  / 8F, -blurLeftAndTop.second  / 8F)
                    scale(1 / 8F, 1 / 8F)
                    val paint = Paint()
                    paint.flags = Paint.FILTER_BITMAP_FLAG
                    drawBitmap(originBitmap, 0F, 0F, paint)
                }
                overlay = fastBlur(newBitmap, 2, true)
                done.set(true)
                withContext(Dispatchers.Main) {
                    doneCall.invoke(overlay)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    doneCall.invoke(overlay)
                }
            }
        }
    }

    /**
     * A null view does nothing, and a null bitmap hands the fallback to
     * AdTrackLog.runOnMainThread.
     */
    fun setBlurBackground(view: ImageView?, bitmap: Bitmap?, fallback: (() -> Unit)? = null) {
        if (view == null) return
        if (bitmap == null) {
            AdTrackLog.runOnMainThread {
                fallback?.invoke()
            }
            return
        }
        try {
            // This catch covers only the synchronous launch; failures inside the coroutine are
            // handled by blurAndSetBackGroundFastBlur itself.
            blurAndSetBackGroundFastBlur(view, bitmap, fallback)
        } catch (e: Exception) {
            AdTrackLog.runOnMainThread {
                fallback?.invoke()
            }
        }
    }
}
