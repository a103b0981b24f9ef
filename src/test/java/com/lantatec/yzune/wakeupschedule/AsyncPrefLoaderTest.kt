/*
 * Checks the launch settings preloader: the names passed to getSharedPreferences during the launch
 * are saved as a comma list under "prefs" in the "AsyncPrefLoader" file. Names opened after the
 * first screen are not added.
 */
package com.lantatec.yzune.wakeupschedule

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The launch's settings preloader, as BaseApplication runs it. */
@RunWith(RobolectricTestRunner::class)
class AsyncPrefLoaderTest {

    /**
     * Splits the saved list and drops empty parts, so a missing or empty value gives an empty
     * list.
     */
    private fun saved(): List<String> = BaseApplication.getContext()
        .getSharedPreferences("AsyncPrefLoader", Context.MODE_PRIVATE).getString("prefs", "")!!
        .split(",").filter { it.isNotEmpty() }

    @Test
    fun settingsReadDuringTheLaunchAreRecordedOnceAndNotAfterTheFirstScreen() {
        BaseApplication.getContext().getSharedPreferences("launch_probe", Context.MODE_PRIVATE)
        BaseApplication.getContext().getSharedPreferences("launch_probe", Context.MODE_PRIVATE)
        // Recording is asynchronous, so the test waits for it before counting.
        waitUntil { "launch_probe" in saved() }
        // The name was opened twice but is stored once.
        assertEquals(1, saved().count { it == "launch_probe" })

        AppStart.launchLauncher()
        BaseApplication.getContext().getSharedPreferences("after_first_screen", Context.MODE_PRIVATE)
        // Gives an asynchronous write 300 ms to happen before checking that it did not.
        Thread.sleep(300)
        assertTrue("after_first_screen" !in saved())
    }
}
