/*
 * Implements DocCommonService with methods that mostly do nothing or answer no, and
 * ZybDocCommon.provider creates one when init was not given a provider. Methods that take a
 * (Boolean) callback either invoke it at once with false or never invoke it, so callers must not
 * wait on the latter kind. Directory and path getters return File("") or empty strings rather than
 * null. Only a few methods act: one opens a hybrid web page, one wraps Compose content in
 * DefaultTheme, and one resolves a base URL through HostConfig.
 */
package com.dradenor.doc_common.export

import config.HostConfig

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.compose.runtime.Composable
import androidx.fragment.app.Fragment

import com.syronix.page.activity.BaseCacheHybridActivity
import com.syronix.page.model.BaseHybridParamsInfo
import com.dradenor.doc_common.ui.theme.DefaultTheme

import java.io.File

class DefaultDocProvider : DocCommonService {

    /**
     * Builds a new ActivityGateImpl on every call, so callers share no gate state, and each gate
     * denies access.
     */
    override fun getActivityGate(): ActivityGate {
        return ActivityGateImpl()
    }

    override fun prepare(context: Context) {

    }

    override fun init() {

    }

    override fun getAppId(): String? {
        return ""
    }

    override fun getOwnerId(): String {
        return ""
    }

    override fun getSource(): String? {
        return ""
    }

    override fun getChannel(): String? {
        return ""
    }

    override fun setDebugMode(enabled: Boolean) {

    }

    override fun getCacheDirectory(): File? {
        // Never null despite the nullable return type, like the other three directory getters, so
        // a null check in a caller never takes its null branch here.
        return File("")
    }

    override fun getTempDirectory(): File? {
        return File("")
    }

    override fun getExportDirectory(): File? {
        return File("")
    }

    override fun getBackupDirectory(): File? {
        return File("")
    }

    override fun getTxtDirectory(): String? {
        return ""
    }

    override fun openUrl(activity: Activity, url: String, from: String) {

    }

    /**
     * A null context makes this a no-op.
     */
    override fun openHybridPage(context: Context?, url: String) {
        context ?: return
        // The builder targets BaseCacheHybridActivity itself, and url goes unchanged into inputUrl
        // of a fresh BaseHybridParamsInfo.
        val builder = BaseCacheHybridActivity.Builder(context, BaseCacheHybridActivity::class.java)
        builder.setParamsInfo(BaseHybridParamsInfo().apply {
            inputUrl = url
        })
        val intent = builder.build()
        // Starts the page from whatever context was passed in, and waits for no result.
        context.startActivity(intent)
    }

    override fun handleIntent(intent: Intent?, activity: Activity) {

    }

    override fun handleBack(activity: Activity) {

    }

    /**
     * This provider has no document camera: requestCameraPermission answers false, so nothing
     * opens, and startScan opens nothing either.
     */
    override fun startScan(fragment: Fragment, source: Int, requestCode: Int) {

    }

    override fun handleActivityResult(data: Intent?, activity: Activity) {

    }

    override fun requestCameraPermission(activity: Activity, callback: (Boolean) -> Unit) {
        // The callback runs synchronously, before this method returns, and always gets false;
        // checkLogin, checkStorage and ActivityGateImpl.checkAccess behave the same way.
        callback.invoke(false)
    }

    override fun openCamera(activity: Activity, cropMode: Boolean) {

    }

    override fun openPicker(activity: Activity, type: Int) {

    }

    override fun setSingleMode(single: Boolean) {

    }

    /**
     * The callback is neither stored nor invoked, so a caller that relies on it gets no result.
     */
    override fun registerResultCallback(activity: Activity, callback: (Boolean) -> Unit) {

    }

    /** No example animations: the empty records list shows its plain tip. */
    override val scanJsonPath: String = ""
    override val screenJsonPath: String = ""
    override val officeJsonPath: String = ""
    override val textJsonPath: String = ""

    override fun getScanExampleFile(): File = File("")

    override fun getScreenExampleFile(): File = File("")

    override fun getWordExampleFile(): File = File("")

    override fun getTextExampleFile(): File = File("")

    /**
     * Together with isLoggedIn, this means callers always see a user who is neither VIP nor logged
     * in.
     */
    override fun isVip(): Boolean {
        return false
    }

    override fun isLoggedIn(): Boolean {
        return false
    }

    override fun checkLogin(activity: Activity, callback: (Boolean) -> Unit) {
        callback.invoke(false)
    }

    override fun checkStorage(activity: Activity, callback: (Boolean) -> Unit) {
        callback.invoke(false)
    }

    override fun setVisible(context: Activity, visible: Boolean) {

    }

    override fun isEnabled(): Boolean {
        return false
    }

    /** No host page to tell, no quad detector, no camera page to go back to. */
    override fun isAvailable(): Boolean = false

    override fun attach(activity: Activity) {}

    override fun detach() {}

    override fun isAiEnabled(): Boolean = false

    override fun navigateBackToCamera(activity: Activity, from: Int) {}

    override fun navigateBack(activity: Activity, finished: Boolean) {}

    override fun openConvertPage(activity: Activity, fromResult: Boolean, type: Int) {}

    /**
     * Returns true, unlike isAvailable, isEnabled and isAiEnabled, so a caller that checks only
     * isReady goes ahead.
     */
    override fun isReady(): Boolean = true

    override fun reportDownloadSuccess(activity: Activity, path: String, from: String) {}

    /**
     * Neither reads the image bytes nor invokes callback, so a caller waiting for the (Int,
     * String) result never receives it.
     */
    override fun processImage(
        imgBytes: ByteArray,
        width: Int,
        height: Int,
        callback: (Int, String) -> Unit
    ) {

    }

    /**
     * canShow is never called, whatever the value of force.
     */
    override fun showIfAllowed(
        activity: Activity,
        force: Boolean,
        canShow: () -> Unit
    ) {

    }

    override fun attachFragment(fragment: Fragment, containerId: Int, index: Int) {

    }

    override fun configure(context: Context, enabled: Boolean, mode: Int) {

    }

    @Composable
    override fun renderContent(content: @Composable () -> Unit) {
        // Every composable passed here is rendered inside DefaultTheme.
        DefaultTheme(content = content)
    }

    override fun prepareActivity(context: Activity, requestCode: Int) {

    }

    /**
     * Delegates to HostConfig.getHost; the only method here returning a real computed
     * value.
     */
    override fun resolveBaseUrl(platId: String): String {
        return HostConfig.getHost(platId)
    }

    /**
     * Returns content unchanged, and sanitize below does the same.
     */
    override fun filterContent(content: String): String {
        return content
    }

    override fun sanitize(content: String): String {
        return content
    }

    override fun setContext(context: Context) {

    }

    override fun attachContext(context: Context) {

    }

}
