package com.lantatec.yzune.wakeupschedule.widget

import android.content.Context
import com.lantatec.yzune.wakeupschedule.aaa.activity.questionsearch.camera.widget.PicSearchNestedHybridWebView

/**
 * The hybrid web view of the app's home pages and web screens: a nested-scrolling hybrid view.
 */
class NestedHomeWebView(context: Context) : PicSearchNestedHybridWebView(context)
