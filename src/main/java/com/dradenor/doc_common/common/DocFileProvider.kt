/*
 * Subclasses the AndroidX FileProvider and builds its authority by appending a fixed suffix to the
 * app's package name.
 */
package com.dradenor.doc_common.common

import android.content.Context
import androidx.core.content.FileProvider

/**
 * FILE PROVIDER
 *
 */
class DocFileProvider : FileProvider() {
    companion object {
        fun getFileProviderAuthority(context: Context): String {
            return context.packageName + ".doc_common.fileprovider"
        }
    }
}
