/*
 * A video layout for own-server ads that calls the ad's play-report URLs the first time the media
 * is prepared.
 */
package com.alrato.api.player

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import com.homework.fastad.FastAdType
import com.homework.fastad.common.player.BaseVideoPlayLayout
import com.homework.fastad.common.tool.ReportAdnInfo

/** The own-server ads' video layout: it calls the ad's video-play URLs when playback starts. */
class VideoPlayLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BaseVideoPlayLayout(context, attrs) {

    private var playReportUrls: List<String>? = null
    private var reported = false

    val firstFrameBitmap: Bitmap? get() = frameBitmap

    fun setVideoPlayReportUrls(urls: List<String>?, adnId: String?, type: FastAdType) {
        playReportUrls = urls
    }

    /**
     * The reported flag limits the report to once per layout. Set the URLs before preparation,
     * because URLs set after the first preparation are never reported.
     */
    override fun onMediaPrepared() {
        if (reported) return
        reported = true
        ReportAdnInfo.report(playReportUrls)
    }
}
