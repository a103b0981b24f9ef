package toast

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import appcontext.AppContextHolder

/**
 * The app's toasts. Calls without a context use the application context; calls from a background
 * thread are posted to the main thread.
 */
object ToastUtils {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun makeText(context: Context?, text: CharSequence?, duration: Int = Toast.LENGTH_SHORT): Toast =
        Toast.makeText(context ?: AppContextHolder.getContext(), text ?: "", duration)

    @JvmStatic
    fun makeText(context: Context?, resId: Int, duration: Int = Toast.LENGTH_SHORT): Toast {
        val ctx = context ?: AppContextHolder.getContext()
        return makeText(ctx, ctx.getString(resId), duration)
    }

    @JvmStatic
    fun makeShort(context: Context?, text: CharSequence?): Toast = makeText(context, text, Toast.LENGTH_SHORT)

    @JvmStatic
    fun makeLong(context: Context?, text: CharSequence?): Toast = makeText(context, text, Toast.LENGTH_LONG)

    @JvmStatic
    fun makeLongText(context: Context?, text: CharSequence?): Toast = makeLong(context, text)

    /** Toasts of a kind (warning, success, error) are plain toasts here. */
    @JvmStatic
    @JvmOverloads
    fun warning(context: Context?, text: CharSequence?, duration: Int = Toast.LENGTH_SHORT): Toast = makeText(context, text, duration)

    @JvmStatic
    @JvmOverloads
    fun success(context: Context?, text: CharSequence?, duration: Int = Toast.LENGTH_SHORT): Toast = makeText(context, text, duration)

    @JvmStatic
    @JvmOverloads
    fun error(context: Context?, text: CharSequence?, duration: Int = Toast.LENGTH_SHORT): Toast = makeText(context, text, duration)

    @JvmStatic
    @JvmOverloads
    fun warning(context: Context?, resId: Int, duration: Int = Toast.LENGTH_SHORT): Toast = makeText(context, resId, duration)

    @JvmStatic
    @JvmOverloads
    fun success(context: Context?, resId: Int, duration: Int = Toast.LENGTH_SHORT): Toast = makeText(context, resId, duration)

    @JvmStatic
    @JvmOverloads
    fun error(context: Context?, resId: Int, duration: Int = Toast.LENGTH_SHORT): Toast = makeText(context, resId, duration)

    /** Shows [text] as a short toast, from any thread. */
    @JvmStatic
    fun show(context: Context?, text: CharSequence?) {
        if (text.isNullOrEmpty()) return
        if (Looper.myLooper() == Looper.getMainLooper()) {
            makeText(context, text).show()
        } else {
            mainHandler.post { makeText(context, text).show() }
        }
    }

    @JvmStatic
    fun show(text: CharSequence?) = show(null, text)

    @JvmStatic
    fun showToast(context: Context?, text: CharSequence?) = show(context, text)

    @JvmStatic
    fun showToast(text: CharSequence?) = show(null, text)

    @JvmStatic
    fun showShort(context: Context?, text: CharSequence?) = show(context, text)

    @JvmStatic
    fun showShort(text: CharSequence?) = show(null, text)

    @JvmStatic
    fun showContent(text: CharSequence?) = show(null, text)
}
