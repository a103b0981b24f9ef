/*
 * Every test starts with startOnStudyPage, which launches the app, switches the bottom bar to the
 * study tab and takes the bridge from that tab's only NestedHomeWebView. logIn goes through the
 * whole flow: wakeup_showLogin starts LoginActivity for a result, the login button and the privacy
 * dialog lead to VerificationCodeLoginActivity, and a wrong code is entered before the code the
 * test server issued. Each screen's result is handed back by hand with receiveResult, from the
 * code screen to login and then to the schedule. TestDatabase is reset before and after each test,
 * so login state does not carry over.
 */
package com.lantatec.yzune.wakeupschedule.aaa.activity.login

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import com.baidu.homework.common.ui.widget.HybridWebView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lantatec.yzune.wakeupschedule.AppStart
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.TestDatabase
import com.lantatec.yzune.wakeupschedule.aaa.learn.StudyHomeFragment
import com.lantatec.yzune.wakeupschedule.chooser.utils.UserInfoStore
import com.lantatec.yzune.wakeupschedule.net.Backend
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleActivity
import com.lantatec.yzune.wakeupschedule.waitUntil
import com.lantatec.yzune.wakeupschedule.widget.NestedHomeWebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** The phone login that a page of the main screen opens, and the user the pages then see. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * The test server sends the login code, and it also records which tokens are logged in.
     */
    @get:Rule
    val backend = Backend()

    @Before
    fun setUp() = TestDatabase.reset()

    @After
    fun tearDown() = TestDatabase.reset()

    /**
     * These three fields are set only by startOnStudyPage; every other helper needs it to have run
     * first.
     */
    private lateinit var schedule: ScheduleActivity
    private lateinit var bridge: HybridWebView.JsBridge
    private lateinit var webView: NestedHomeWebView

    /** The app's start with the study page shown: its bridge is how the page calls the app. */
    private fun startOnStudyPage() {
        // Fails with a cast error if the launcher does not open ScheduleActivity.
        schedule = AppStart.launchLauncher() as ScheduleActivity
        schedule.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.tab_study
        // Idling lets the tab's fragment transaction commit before the fragment is looked up by
        // tag.
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = schedule.supportFragmentManager.findFragmentByTag(ScheduleActivity.TAB_STUDY) as StudyHomeFragment
        val root = fragment.rootView as ConstraintLayout
        // single() fails if the fragment's root holds no NestedHomeWebView, or more than one.
        webView = (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<NestedHomeWebView>().single()
        bridge = shadowOf(webView).getJavascriptInterface(HybridWebView.JS_INTERFACE_NAME) as HybridWebView.JsBridge
    }

    /** Calls a page action and returns the script that answered callback [id]. */
    private fun pageCall(action: String, id: String): String {
        bridge.call(action, "{}", id)
        // Some answers come only after background work, so this waits until the last evaluated
        // script names the quoted id. That script is then returned.
        waitUntil { shadowOf(webView).lastEvaluatedJavascript?.contains("\"$id\"") == true }
        return shadowOf(webView).lastEvaluatedJavascript
    }

    private fun typeCode(activity: VerificationCodeLoginActivity, code: String) {
        // The code field is an EditText nested somewhere inside the scv view; single() requires
        // exactly one.
        val field = all(activity.findViewById(R.id.scv_verification_code_login)).filterIsInstance<EditText>().single()
        field.setText(code)
    }

    /**
     * Lists the view itself followed by all its descendants, depth-first.
     */
    private fun all(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()

    /**
     * Returns the request intent, which is later needed for schedule.receiveResult, together with
     * the LoginActivity built from it.
     */
    private fun openLogin(): Pair<Intent, LoginActivity> {
        bridge.call("wakeup_showLogin", "{}", "login-1")
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(schedule).nextStartedActivityForResult.intent
        assertEquals(LoginActivity::class.java.name, request.component!!.className)
        return request to Robolectric.buildActivity(LoginActivity::class.java, request).setup().get()
    }

    /** Logs in through the screens with the code the backend sent; a wrong code is refused first. */
    private fun logIn(phone: String) {
        val (loginIntent, login) = openLogin()
        login.findViewById<EditText>(R.id.phone_edit).setText(phone)
        login.findViewById<View>(R.id.login_btn).performClick()
        // the agreement is not ticked yet: the privacy dialog asks first
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The code screen is started only once the code request has gone out, so this waits for
        // it.
        waitUntil { shadowOf(login).peekNextStartedActivityForResult() != null }
        val codeIntent = shadowOf(login).nextStartedActivityForResult.intent
        val verify = Robolectric.buildActivity(VerificationCodeLoginActivity::class.java, codeIntent).setup().get()
        // The hint shows the typed phone in 3-4-4 groups.
        assertEquals("138 1234 5678", verify.findViewById<android.widget.TextView>(R.id.tv_login_hint).text.toString())

        val code = backend.server.issuedCode("13812345678")
        // Picks a code that surely differs from the issued one: "111111" if the issued code is
        // "000000", and "000000" otherwise.
        typeCode(verify, if (code == "000000") "111111" else "000000")
        waitUntil { ShadowToast.getTextOfLatestToast() == "wrong code" }
        // After a wrong code the screen stays open and no user is stored.
        assertFalse(verify.isFinishing)
        assertFalse(UserInfoStore.isLoggedIn())

        typeCode(verify, code)
        waitUntil { verify.isFinishing }
        // The code screen finishes with 20, and login then finishes with 13. The results are
        // passed on in this order, and the schedule receiving 13 is what answers the page's
        // login-1 call.
        assertEquals(20, shadowOf(verify).resultCode)
        shadowOf(login).receiveResult(codeIntent, 20, null)
        assertTrue(login.isFinishing)
        assertEquals(13, shadowOf(login).resultCode)
        shadowOf(schedule).receiveResult(loginIntent, 13, null)
    }

    @Test
    fun aPageOpensTheLoginWhichLogsInWithTheSentCodeOnly() {
        startOnStudyPage()
        logIn("13812345678")
        // the page that asked hears of the login
        waitUntil { shadowOf(webView).lastEvaluatedJavascript?.contains("\"login-1\"") == true }
        // The answer to login-1 reports success 1 only after the whole chain above has run.
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("\"success\":1"))
        assertTrue(UserInfoStore.isLoggedIn())
        // The token stored on the device must also be one the server still holds as logged in.
        assertTrue(backend.server.isLoggedIn(UserInfoStore.getToken()))
    }

    @Test
    fun theLoggedInUserIsShownToPagesUntilLogout() {
        startOnStudyPage()
        // Before login, checkLogin reports loginState 0; after login it reports 1.
        assertTrue(pageCall("wakeup_checkLogin", "c-0").contains("\"loginState\":0"))
        logIn("13812345678")
        assertTrue(pageCall("wakeup_checkLogin", "c-1").contains("\"loginState\":1"))
        val info = pageCall("wakeup_getuserinfo", "c-2")
        // uname is a fixed prefix followed by the phone's last four digits, here 5678.
        assertTrue(info, info.contains("\"phone\":\"13812345678\"") && info.contains("\"uname\":\"用户5678\""))

        // The token is read before logout, so the server can then be checked to no longer accept
        // it.
        val token = UserInfoStore.getToken()
        pageCall("wakeup_logout", "c-3")
        assertFalse(backend.server.isLoggedIn(token))
        assertTrue(pageCall("wakeup_checkLogin", "c-4").contains("\"loginState\":0"))
        assertFalse(pageCall("wakeup_getuserinfo", "c-5").contains("13812345678"))

        // a cancelled account is forgotten here as well
        logIn("13812345678")
        // Cancelling the account clears login state on the device, just as logout does.
        pageCall("wakeup_cancelAccount", "c-6")
        assertTrue(pageCall("wakeup_checkLogin", "c-7").contains("\"loginState\":0"))
    }

    @Test
    fun thePhoneFieldKeepsElevenDigitsInGroupsAndOnlyThenAllowsSubmit() {
        startOnStudyPage()
        val login = openLogin().second
        val field = login.findViewById<EditText>(R.id.phone_edit)
        val submit = login.findViewById<View>(R.id.submit_view)
        // Seven digits are shown grouped as "138 1234" and submit stays disabled. Input with
        // dashes and twelve digits keeps only the first eleven, "138 1234 5678", which enables
        // submit.
        field.setText("1381234")
        assertEquals("138 1234", field.text.toString())
        assertFalse(submit.isEnabled)
        field.setText("138-1234-56789")
        assertEquals("138 1234 5678", field.text.toString())
        assertTrue(submit.isEnabled)
    }
}
