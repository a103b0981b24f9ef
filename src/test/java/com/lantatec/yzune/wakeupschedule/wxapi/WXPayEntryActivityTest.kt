package com.lantatec.yzune.wakeupschedule.wxapi

import android.content.Intent
import android.os.Bundle
import com.lantatec.yzune.wakeupschedule.AppStart
import com.syronix.pay.pay.PayResultStatus
import com.tencent.mm.opensdk.channel.a.a as MessageChecksum
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import pay.PayResultHandler

/** The pay SDK's reply reaches the app through WXPayEntryActivity. */
@RunWith(RobolectricTestRunner::class)
class WXPayEntryActivityTest {

    /** The reply intent the pay app sends back, in the SDK's message format. */
    private fun payReply(errCode: Int): Intent {
        val extras = Bundle()
        PayResp().apply { this.errCode = errCode; prepayId = "p-1" }.toBundle(extras)
        val content = "weixin://sendresp?appid=" + payconfig.PayConfig.getWxAppId()
        return Intent().putExtras(extras)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", MessageChecksum.a(content, Build.SDK_INT, "com.tencent.mm"))
    }

    @Test
    fun aCancelledPayReachesTheAppAndIsReportedUnpaid() {
        val app = AppStart.launchLauncher()
        var heard: PayResultStatus? = null
        PayResultHandler.getInstance().listener = { heard = it }
        val intent = payReply(BaseResp.ErrCode.ERR_USER_CANCEL).setClass(app, WXPayEntryActivity::class.java)
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java, intent).setup().get()
        assertEquals(PayResultStatus.PAY_CANCEL, heard)
        assertEquals(PayResultStatus.PAY_CANCEL, PayResultHandler.getInstance().lastResult)
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast())
        assertTrue(entry.isFinishing)
    }
}
