package pay

import com.lantatec.yzune.wakeupschedule.BaseApplication
import com.syronix.pay.pay.PayResultStatus
import com.tencent.mm.opensdk.modelbase.BaseResp
import toast.ToastUtils

/**
 * Where the pay SDK's results arrive: each becomes a [PayResultStatus] (only the SDK's success
 * code is a paid order), is kept as the last result, shown, and handed to the waiting listener.
 */
class PayResultHandler private constructor() {
    /** The last pay result, null before any. */
    var lastResult: PayResultStatus? = null
        private set

    /** Who waits for the next pay result (the page that started the pay). */
    var listener: ((PayResultStatus) -> Unit)? = null

    fun handleResult(resp: BaseResp) {
        // Any code other than OK or user cancel counts as a failure, unknown codes included.
        val status = when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> PayResultStatus.PAY_SUCCESS
            BaseResp.ErrCode.ERR_USER_CANCEL -> PayResultStatus.PAY_CANCEL
            else -> PayResultStatus.PAY_FAIL
        }
        // Stored before the toast and the listener, so lastResult already holds the status when
        // the listener runs.
        lastResult = status
        ToastUtils.show(BaseApplication.getContext(), status.text)
        // The listener stays set after use, so it gets every later result too.
        listener?.invoke(status)
    }

    companion object {
        private val instance = PayResultHandler()

        @JvmStatic
        fun getInstance(): PayResultHandler = instance
    }
}
