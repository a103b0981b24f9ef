/*
 * Tests the wakeup_setGradeInfo plugin action. Each call runs the action by name through
 * HybridActionManager, waits until its callback gives an answer and parses that answer as JSON.
 * Logged out, the grade and school go to GradeInfoStore. Once a token and user info are saved,
 * they go to the user info, with a school the request leaves out kept from before. If the request
 * fails, the answer reports failure and nothing is stored.
 */
package com.lantatec.yzune.wakeupschedule.aaa.actions

import com.lantatec.yzune.wakeupschedule.AppStart
import com.lantatec.yzune.wakeupschedule.aaa.v1.UserInfo
import com.lantatec.yzune.wakeupschedule.chooser.utils.GradeInfoStore
import com.lantatec.yzune.wakeupschedule.chooser.utils.UserInfoStore
import com.lantatec.yzune.wakeupschedule.net.Backend
import com.lantatec.yzune.wakeupschedule.waitUntil
import com.syronix.action.HybridActionManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import plugin.PluginCall

/** A page sets the user's grade and school (wakeup_setGradeInfo); the server's school wins. */
@RunWith(RobolectricTestRunner::class)
class GradeInfoActionTest {
    @get:Rule
    val backend = Backend()

    /**
     * The callback runs asynchronously, so waitUntil runs the main looper until the answer string
     * is set.
     */
    private fun setGradeInfo(activity: android.app.Activity, params: String): JSONObject {
        var answer: String? = null
        HybridActionManager.getInstance().runPluginAction("wakeup_setGradeInfo", PluginCall(activity, null), JSONObject(params)) { answer = it }
        waitUntil { answer != null }
        return JSONObject(answer!!)
    }

    @Test
    fun gradeAndSchoolAreKeptForTheUserLoggedInOrNot() {
        val activity = AppStart.launchLauncher()
        // not logged in: the app's own store keeps them
        val first = setGradeInfo(activity, """{"gradeId":"12","gradeName":"大二","schoolId":"3107","schoolName":"测试大学"}""")
        assertEquals(1, first.getInt("success"))
        assertEquals("3107", first.getJSONObject("data").getString("schoolId"))
        // Before any login, all four values are found in GradeInfoStore.
        GradeInfoStore.getInfo()!!.let {
            assertEquals(listOf("12", "大二", "3107", "测试大学"), listOf(it.gradeId, it.gradeName, it.schoolId, it.schoolName))
        }

        // logged in: the user info; a grade alone keeps the school the server has
        UserInfoStore.saveToken("token")
        UserInfoStore.setNeedLogin(false)
        UserInfoStore.saveUserInfo(UserInfo())
        // Only the grade is sent; the answer still carries school 3107 and 测试大学 from before.
        val second = setGradeInfo(activity, """{"gradeId":"13","gradeName":"大三"}""")
        assertEquals(1, second.getInt("success"))
        val data = second.getJSONObject("data")
        assertEquals(listOf("13", "大三", "3107", "测试大学"),
            listOf(data.getString("gradeId"), data.getString("gradeName"), data.getString("schoolId"), data.getString("schoolName")))
        UserInfoStore.getUserInfo().let {
            assertEquals(listOf("13", "大三", "3107", "测试大学"), listOf(it.grade, it.gradeName, it.schoolId, it.schoolName))
        }
    }

    @Test
    fun aFailedRequestAnswersFailureAndKeepsTheStore() {
        val activity = AppStart.launchLauncher()
        // the host setting points at a port where no server answers
        val closed = java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { it.localPort }
        System.setProperty("wakeup.host", "http://" + java.net.InetAddress.getLoopbackAddress().hostAddress + ":" + closed)
        val answer = setGradeInfo(activity, """{"gradeId":"12","gradeName":"大二"}""")
        assertEquals(0, answer.getInt("success"))
        // The failed request stored nothing, so the store is still empty.
        assertEquals(null, GradeInfoStore.getInfo())
    }
}
