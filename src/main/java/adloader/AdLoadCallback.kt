package adloader

import com.homework.fastad.common.model.RenderModel

/** The result of an own-server ad load. */
interface AdLoadCallback {
    fun onLoaded(apiAdModel: RenderModel)
    /**
     * desc may be null, e.g. a network error without error info.
     */
    fun onError(code: Int, desc: String?)
}
