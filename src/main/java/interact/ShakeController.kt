package interact

import android.app.Activity
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.util.AdLogger

/**
 * The click of an own-server ad. The served material names no landing page here, so the click is
 * its report alone (the template calls the material's click URLs).
 */
object ShakeController {
    fun handleClick(activity: Activity?, model: RenderModel, slot: AdSlot) {
        // Only logs the click; nothing is opened.
        AdLogger.i("ad click ${slot.adCodePos} material=${model.materialId}")
    }
}
