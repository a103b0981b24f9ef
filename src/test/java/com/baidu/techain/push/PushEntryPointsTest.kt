/*
 * Launches each push entry point (the MIUIPushActivity, HonorPushActivity and MZPushActivity click
 * screens, the Honor proxy's init and the Honor message service) and reads back the broadcasts
 * they send. Callbacks are told apart from events by action, the callback's method name travels in
 * an extra, and the payload fields are checked one by one.
 */
package com.baidu.techain.push

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.hihonor.push.sdk.HonorPushClient
import com.hihonor.push.sdk.HonorPushDataMsg
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pushcore.PushMessenger

/** The vendor push entry points hand what they receive to the app through the push core. */
@RunWith(RobolectricTestRunner::class)
class PushEntryPointsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Robolectric records every broadcast sent during the test; only those with the callback
     * action are kept, in the order they were sent.
     */
    private fun callbacks() = shadowOf(app).broadcastIntents.filter { it.action == PushMessenger.ACTION_CALLBACK }

    @Test
    fun eachChannelsNotificationClickReachesTheAppWithItsContentAndOneWithoutContentDoesNot() {
        Robolectric.buildActivity(MIUIPushActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("push://open?xiaomi_param=course-7"))).setup()
        Robolectric.buildActivity(HonorPushActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("push://open?honor_param=table-2"))).setup()
        Robolectric.buildActivity(MZPushActivity::class.java, Intent().putExtra("action", "{\"page\":\"calendar\"}").putExtra("msg_id", "m1")).setup()
        // This URI has no param the activity reads, so this launch must send nothing; that is why
        // three callbacks are expected, not four.
        Robolectric.buildActivity(MIUIPushActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("push://open?other=1"))).setup()

        val clicks = callbacks()
        assertEquals(listOf("onNotificationClicked", "onNotificationClicked", "onNotificationClicked"), clicks.map { it.getStringExtra(PushMessenger.EXTRA_METHOD) })
        // Each channel stamps its own type: 1 for MIUI, 5 for Honor, 2 for MZ, in launch order.
        assertEquals(listOf(1, 5, 2), clicks.map { it.getIntExtra("type", 0) })
        assertEquals("course-7", clicks[0].getStringExtra("content"))
        assertEquals("table-2", clicks[1].getStringExtra("content"))
        // The MZ click content is a JSON object holding the action extra, parsed as JSON, next to
        // the msg_id extra.
        val meizu = JSONObject(clicks[2].getStringExtra("content")!!)
        assertEquals("calendar", meizu.getJSONObject("action").getString("page"))
        assertEquals("m1", meizu.getString("msg_id"))
    }

    @Test
    fun anUnreachablePushServiceIsReportedAsARegistrationWithAnEmptyToken() {
        // Under Robolectric the Honor push service can't be reached, so init must end in exactly
        // one registration callback with an empty token and the service-unavailable code.
        HONORPushProxy.getInstance().init(app)

        val register = callbacks().single()
        assertEquals("onReceiveRegister", register.getStringExtra(PushMessenger.EXTRA_METHOD))
        assertEquals("", register.getStringExtra("token"))
        assertEquals(HonorPushClient.ERROR_SERVICE_UNAVAILABLE, register.getIntExtra("errCode", 0))
    }

    @Test
    fun aDataMessageBecomesAnEventAndANewTokenARegistration() {
        val service = Robolectric.buildService(HonorPushMsgService::class.java).create().get()
        // The first argument must come back as the event's data and the last as its msgId.
        service.onMessageReceived(HonorPushDataMsg("{\"k\":1}", 0, 3, 99L))
        service.onNewToken("tok-1")

        val event = shadowOf(app).broadcastIntents.single { it.action == PushMessenger.ACTION_EVENT }
        assertEquals(12, event.getIntExtra("event_type", 0))
        val msg = JSONObject(event.getStringExtra("msg")!!)
        assertEquals(99L, msg.getLong("msgId"))
        assertEquals("{\"k\":1}", msg.getString("data"))
        val register = callbacks().single()
        assertEquals("tok-1", register.getStringExtra("token"))
        // A new token counts as a registration with error code 0; the -1 default makes a missing
        // extra fail.
        assertTrue(register.getIntExtra("errCode", -1) == 0)
    }
}
