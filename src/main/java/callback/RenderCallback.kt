package callback

import com.homework.fastad.common.model.RenderModel

/** The ad server's drawing of a network ad: the RenderModel, or why not. */
interface RenderCallback {
    fun onSuccess(model: RenderModel)
    /**
     * A failure carries no model; the code and message are all the caller gets.
     */
    fun onFailure(code: Int, message: String)
}
