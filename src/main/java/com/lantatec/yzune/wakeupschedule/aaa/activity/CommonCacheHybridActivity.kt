package com.lantatec.yzune.wakeupschedule.aaa.activity

import android.content.Context
import android.content.Intent
import com.syronix.page.activity.BaseCacheHybridActivity

/**
 * The app's plain hybrid screen: a page with its title bar.
 */
class CommonCacheHybridActivity : BaseHybridActivity() {
    companion object {
        /**
         * Lets Java call createIntent directly. A null url is handed to the builder as it is.
         */
        @JvmStatic
        fun createIntent(context: Context, url: String?): Intent =
            BaseCacheHybridActivity.Builder(context, CommonCacheHybridActivity::class.java).setUrl(url).build()
    }
}
