package adcontrol

import com.homework.fastad.model.local.AdPosFrequencyModel

/** The exposure and click counts of the ad positions. */
object AdPosFrequencyStore {
    /**
     * Null until a model is set; one instance for the process.
     */
    @JvmStatic
    var frequencyModel: AdPosFrequencyModel? = null
}
