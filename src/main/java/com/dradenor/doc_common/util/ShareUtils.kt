package com.dradenor.doc_common.util

import android.app.Activity
import android.content.Intent

/** Sharing a document's link to another device. */
object ShareUtils {

    /**
     * Hands the link of the document [name] ([url]) to an app that carries it to a computer or
     * tablet; [fileType]: 1 Word, 2 Excel, 3 text.
     */
    fun toShareToDeviceActivity(activity: Activity, name: String, url: String, fileType: Int) {
        // The name goes in the subject, the chooser title and the text's first line, with the url
        // below it.
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, name)
            .putExtra(Intent.EXTRA_TEXT, "$name\n$url")
        activity.startActivity(Intent.createChooser(send, name))
    }
}
