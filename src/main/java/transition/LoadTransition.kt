package transition

import android.graphics.Bitmap
import com.bumptech.glide.request.transition.Transition

typealias LoadTransition = Transition<in Bitmap>
