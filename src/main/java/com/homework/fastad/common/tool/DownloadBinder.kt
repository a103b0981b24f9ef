package com.homework.fastad.common.tool

import android.widget.TextView
import com.homework.fastad.common.model.DownloadAppInfo

/** The download line of an app ad: name, version and developer; its parts may be clickable. */
class DownloadBinder {
    fun bind(view: TextView?, info: DownloadAppInfo?) {
        // Null info gives empty text.
        view?.text = listOfNotNull(info?.appName, info?.appVersion, info?.developer).joinToString(" | ")
    }

    fun bindWithCallbacks(
        view: TextView?, info: DownloadAppInfo?,
        onDownload: (() -> Unit)?, onJumpApp: (() -> Unit)?, onClick: (() -> Unit)?
    ) {
        bind(view, info)
        // One action per click: the first of onClick, onDownload and onJumpApp that is set. With
        // none set, the click does nothing.
        view?.setOnClickListener { (onClick ?: onDownload ?: onJumpApp)?.invoke() }
    }
}
