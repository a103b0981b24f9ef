/*
 * Checks that once the app has started through its launcher activity, Glide's registry offers the
 * ImageUrl loader for an ImageUrl model.
 */
package com.baidu.homework.common.net.img

import com.bumptech.glide.Glide
import com.lantatec.yzune.wakeupschedule.AppStart
import loadmodel.ImageUrl
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommonAppGlideModuleTest {

    /**
     * Glide is a process-wide singleton, so it is torn down after each test to keep this registry
     * out of the next test.
     */
    @After
    fun tearDown() = Glide.tearDown()

    @Test
    fun glideTakesTheAppModuleRegisteredAtStart() {
        val activity = AppStart.launchLauncher()

        val loaders = Glide.get(activity).registry.getModelLoaders(ImageUrl("https://img.example/a.png"))

        assertTrue(loaders.toString(), loaders.any { it is ImageUrl.Loader })
    }
}
