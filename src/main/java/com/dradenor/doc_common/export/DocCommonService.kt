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
    /**
     * The gate the library's account-only screens go through.
     */
    fun getActivityGate(): ActivityGate
    fun prepare(context: Context)
    fun init()
    /**
     * Nullable, like getSource and getChannel: callers must cope with a host that has none.
     */
    fun getAppId(): String?
    fun getOwnerId(): String
    fun getSource(): String?
    fun getChannel(): String?
    fun setDebugMode(enabled: Boolean)
    /**
     * Each of these folders may be null where the host has none, so check before writing.
     */
    fun getCacheDirectory(): File?
    fun getTempDirectory(): File?
    fun getExportDirectory(): File?
    fun getBackupDirectory(): File?
    fun getTxtDirectory(): String?
    fun openUrl(activity: Activity, url: String, from: String)
    /**
     * context may be null here, unlike the other methods that take one.
     */
    fun openHybridPage(context: Context?, url: String)
    fun handleIntent(intent: Intent?, activity: Activity)
    /** The records page is left (title back or the back key). */
    fun handleBack(activity: Activity)
    /** Opens the document camera for a new scan from a list page; a result comes back under requestCode. */
    fun startScan(fragment: Fragment, source: Int, requestCode: Int)
    /** The result of startScan's screen. */
    fun handleActivityResult(data: Intent?, activity: Activity)
    /**
     * The answer comes through callback, after the system's permission dialog where one is shown.
     */
    fun requestCameraPermission(activity: Activity, callback: (Boolean) -> Unit)
    /** Opens the document camera: its pictures join the scan being made (ImageTaskQueue) or start one. */
    fun openCamera(activity: Activity, cropMode: Boolean)
    /** Opens the host's picture picker; its pictures come back as openCamera's do (type: what they are for). */
    fun openPicker(activity: Activity, type: Int)
    /** The picker takes one picture (true) or several. */
    fun setSingleMode(single: Boolean)
    /** Tells [callback] whether the camera or the picker opened from [activity] added pictures. */
    fun registerResultCallback(activity: Activity, callback: (Boolean) -> Unit)
    /** The example animations of the empty records list ("" where the host has none). */
    val scanJsonPath: String
    val screenJsonPath: String
    val officeJsonPath: String
    val textJsonPath: String
    /** The example documents those cards open. */
    fun getScanExampleFile(): File
    fun getScreenExampleFile(): File
    fun getWordExampleFile(): File
    fun getTextExampleFile(): File
    fun isVip(): Boolean
    /**
     * Read at once; checkLogin answers through its callback instead.
     */
    fun isLoggedIn(): Boolean
    fun checkLogin(activity: Activity, callback: (Boolean) -> Unit)
    fun checkStorage(activity: Activity, callback: (Boolean) -> Unit)
    fun setVisible(context: Activity, visible: Boolean)
    fun isEnabled(): Boolean
    /** The convert pages (crop) tell the host they show (attach) and are gone (detach) when it is available. */
    fun isAvailable(): Boolean
    /**
     * Each attach is meant to be followed by a detach when the page is gone.
     */
    fun attach(activity: Activity)
    fun detach()
    /** The crop page finds the document's quad by itself (processImage) when AI is enabled. */
    fun isAiEnabled(): Boolean
    /** The crop page is left: back to the camera page that opened it ([from] its code), or plainly. */
    fun navigateBackToCamera(activity: Activity, from: Int)
    fun navigateBack(activity: Activity, finished: Boolean)
    /** The convert page's feedback button: the host's page about the conversion. */
    fun openConvertPage(activity: Activity, fromResult: Boolean, type: Int)
    /** The Word/Excel preview pages load only when the host's web kernel is ready. */
    fun isReady(): Boolean
    /** A converted document was downloaded to [path] (the download page's [from]). */
    fun reportDownloadSuccess(activity: Activity, path: String, from: String)
    /** Finds the document's quad in a picture; the callback gets a code (0 found) and the points' JSON. */
    fun processImage(imgBytes: ByteArray, width: Int, height: Int, callback: (Int, String) -> Unit)
    fun showIfAllowed(activity: Activity, force: Boolean, canShow: () -> Unit)
    fun attachFragment(fragment: Fragment, containerId: Int, index: Int)
    fun configure(context: Context, enabled: Boolean, mode: Int)
    /**
     * Must be called from composition; the host wraps content in the screens' theme.
     */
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
