package com.homework.fastad

import com.alrato.baidu.R
import com.baidu.mobads.sdk.api.BaiduNativeManager
import com.baidu.mobads.sdk.api.NativeResponse
import com.lantatec.yzune.wakeupschedule.net.Backend
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A Baidu flow ad: the network's ad, drawn by the ad server and shown by the app's Baidu template. */
@RunWith(RobolectricTestRunner::class)
class BaiduAdTest {

    @get:Rule
    val backend = Backend()

    @After
    fun noFill() = BaiduNativeManager.serve("8003", null)

    @Test
    fun baiduFlowAdShowsAndReportsItsClick() {
        BaiduNativeManager.serve("8003", NativeResponse("260", "Chess", "Chess club for beginners", AdBackend.PNG))
        AdBackend.networkFlowAdShowsAndReportsItsClick(backend, "8003", "baidu", "Chess club for beginners", R.id.id_ad_description, R.id.id_ad_download)
    }
}
