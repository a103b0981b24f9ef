package target

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.Request
import com.bumptech.glide.request.target.SizeReadyCallback
import com.bumptech.glide.request.target.Target

/** A Glide target that takes the image at its own size; the caller handles ready and failed. */
interface ImageLoadTarget<T : Any> : Target<T> {
    override fun onLoadStarted(placeholder: Drawable?) {}
    override fun onLoadFailed(errorDrawable: Drawable?) {}
    override fun onLoadCleared(placeholder: Drawable?) {}
    override fun getSize(cb: SizeReadyCallback) = cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
    override fun removeCallback(cb: SizeReadyCallback) {}
    override fun setRequest(request: Request?) {}
    override fun getRequest(): Request? = null
    override fun onStart() {}
    override fun onStop() {}
    override fun onDestroy() {}
}
