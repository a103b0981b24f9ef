package apiad

import com.homework.fastad.FastAdType
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.util.AdLogger
import java.util.concurrent.atomic.AtomicBoolean

/** Base of the own-server templates: the served material, its slot and whether it was released. */
abstract class AdTemplate(protected val apiAdModel: RenderModel, protected val apiAdSlot: AdSlot) {
    /**
     * Atomic, so a release seen on one thread is seen on every other without a lock.
     */
    val hasDestroyed = AtomicBoolean(false)

    /** Logs how loading the material went (status 1 loaded, 2 failed). */
    fun reportLoadResult(type: FastAdType, materialType: Int, status: Int) {
        // Only logs the result; the status is passed through as given and is not checked against 1
        // or 2.
        AdLogger.i("material load $type ${apiAdSlot.adCodePos} material=$materialType status=$status")
    }
}
