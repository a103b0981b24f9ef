package flowadinfo

import android.view.View
import android.widget.FrameLayout
import com.homework.fastad.flow.multi.RefreshChildType
import com.homework.fastad.model.CodePos

/** The flow spot as its adapters see it: the ad's size, where it goes, and where its view is reported. */
interface AdInfo {
    /** Width and height of the ad in dp (0: as wide as the screen allows / by the material). */
    fun getWidth(): Int
    fun getHeight(): Int
    /**
     * Extra parameters for the network's load request; null when there are none to add.
     */
    fun getLoadParams(): Map<String, Any>?
    fun getDoubleExpressCode(): RefreshChildType?
    fun getContainer(): FrameLayout?
    /** The adapter rendered this view for the code position. */
    fun bindAdView(codePos: CodePos, view: View?)
}
