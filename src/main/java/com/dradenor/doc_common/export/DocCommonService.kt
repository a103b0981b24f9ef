package com.dradenor.doc_common.export

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.compose.runtime.Composable
import androidx.fragment.app.Fragment

import java.io.File

/**
 * The host's services to the document library: account and owner, directories, the host of the
 * API, login and storage checks, the document-quad detector and the screens' theme. The host hands
 * its own to ZybDocCommon.init; DefaultDocProvider answers where it has none.
 */
interface DocCommonService {
    fun getActivityGate(): ActivityGate
    fun prepare(context: Context)
    fun init()
    fun getAppId(): String?
    fun getOwnerId(): String
    fun getSource(): String?
    fun getChannel(): String?
    fun setDebugMode(enabled: Boolean)
    fun getCacheDirectory(): File?
    fun getTempDirectory(): File?
    fun getExportDirectory(): File?
    fun getBackupDirectory(): File?
    fun getTxtDirectory(): String?
    fun openUrl(activity: Activity, url: String, from: String)
    fun openHybridPage(context: Context?, url: String)
    fun handleIntent(intent: Intent?, activity: Activity)
    fun isVip(): Boolean
    fun isLoggedIn(): Boolean
    fun checkLogin(activity: Activity, callback: (Boolean) -> Unit)
    fun checkStorage(activity: Activity, callback: (Boolean) -> Unit)
    fun setVisible(context: Activity, visible: Boolean)
    fun isEnabled(): Boolean
    /** Finds the document's quad in a picture; the callback gets a code (0 found) and the points' JSON. */
    fun processImage(imgBytes: ByteArray, width: Int, height: Int, callback: (Int, String) -> Unit)
    fun showIfAllowed(activity: Activity, force: Boolean, canShow: () -> Unit)
    fun attachFragment(fragment: Fragment, containerId: Int, index: Int)
    fun configure(context: Context, enabled: Boolean, mode: Int)
    @Composable
    fun renderContent(content: @Composable () -> Unit)
    fun prepareActivity(context: Activity, requestCode: Int)
    /** Host (scheme, address, port) of the API service platId; "" for the app's own setting. */
    fun resolveBaseUrl(platId: String): String
    fun filterContent(content: String): String
    fun sanitize(content: String): String
    fun setContext(context: Context)
    fun attachContext(context: Context)
}
