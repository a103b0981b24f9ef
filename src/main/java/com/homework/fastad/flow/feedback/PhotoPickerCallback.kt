/*
 * Handles thumbnail-list clicks for FeedBackPhotoPicker. A delete removes the photo by index and
 * refreshes the list. An add is ignored within a second of the last opened picker; otherwise it
 * makes sure both storage permissions are granted, then adds a headless ImagePickerFragment and
 * starts picking shortly after. Picked results flow back through picker.onPickerResult. On denial,
 * a permanently denied permission leads to a dialog offering the settings page, and any other
 * denial to a toast.
 */
package com.homework.fastad.flow.feedback

import android.Manifest
import android.app.Activity
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.baidu.homework.common.ui.dialog.DialogUtil
import permission.PermissionCheck
import photopicker.ImagePickerFragment
import photopicker.PhotoAdapter

class PhotoPickerCallback(
    private val picker: FeedBackPhotoPicker,
    private val activity: Activity
) : PhotoAdapter.OnPhotoClickListener {

    /**
     * Set only when a picker is actually opened, so clicks that end in a permission prompt do not
     * start the one-second lockout.
     */
    private var lastClickTime = 0L

    override fun onDeleteClick(position: Int, uri: Uri) {
        try {
            // An out-of-range index is caught and logged, and the list is refreshed either way.
            picker.getSelectedPhotos().removeAt(position)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        picker.refreshView()
    }

    override fun onAddClick() {
        val currTime = System.currentTimeMillis()
        // 防止短时间内重复点击
        if (currTime - lastClickTime < 1000) {
            return
        }
        requestPermissionAndOpen(currTime)
    }

    private fun requestPermissionAndOpen(currTime: Long) {
        val permissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        // Both read and write storage permissions are required before the picker opens.
        if (!PermissionCheck.hasPermissions(activity, *permissions)) {
            // 申请存储权限
            PermissionCheck.requestPermissions(
                activity,
                { granted ->
                    checkPermissionAndOpen(activity, this, currTime, granted)
                },
                { denied ->
                    showPermissionDeniedDialog(activity, denied)
                },
                *permissions
            )
        } else {
            // The cast holds because the picker installs this callback only when the activity is a
            // FragmentActivity.
            openPhotoPicker(activity as FragmentActivity, currTime)
        }
    }

    /**
     * 授权回调后再次确认权限，全部获得后打开图片选择
     */
    private fun checkPermissionAndOpen(
        activity: Activity,
        callback: PhotoPickerCallback,
        currTime: Long,
        granted: MutableList<String>
    ) {
        // Checks the permissions again instead of trusting the granted list. If either one is
        // still missing, nothing opens and no message is shown.
        if (PermissionCheck.hasPermissions(
                activity,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            callback.openPhotoPicker(activity as FragmentActivity, currTime)
        }
    }

    /**
     * 用户拒绝了权限：被永久拒绝时提示前往系统设置自行打开，否则提示重试
     */
    private fun showPermissionDeniedDialog(
        activity: Activity,
        denied: MutableList<String>
    ) {
        if (PermissionCheck.hasAlwaysDeniedPermission(
                activity,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            // No dialog is shown on a finishing activity.
            if (activity.isFinishing) {
                return
            }
            val dialog = DialogUtil()
            val simpleDialog = dialog.messageDialog(activity)
            simpleDialog.title("温馨提示")
            simpleDialog.message("获取存储权限失败，请在设置中打开权限。")
            simpleDialog.cancelable(false)
            simpleDialog.leftButton("取消")
            simpleDialog.rightButton("去设置")
            simpleDialog.setButtonClickListener(object : DialogUtil.ButtonClickListener {
                override fun onRightButtonClick() {
                    dialog.dismissDialog()
                    try {
                        // If the settings page cannot be opened, the user gets a toast telling
                        // them to enable the permission manually.
                        PermissionCheck.openSettingPage(activity, 100)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        DialogUtil.showToast("跳转失败，请去设置页面打开权限")
                    }
                }

                override fun onLeftButtonClick() {
                    dialog.dismissDialog()
                }
            })
            // Failures while showing the dialog are swallowed without logging.
            try {
                simpleDialog.show()
            } catch (e: Exception) {
            }
            return
        } else {
            DialogUtil.showToast("获取应用相关权限失败，请重试或在设置中打开权限。")
        }
    }


    private fun openPhotoPicker(activity: FragmentActivity, currTime: Long) {
        try {
            val pickerFragment =
                ImagePickerFragment.newInstance(picker.getSelectedPhotos().let {
                    // Only the remaining slots are offered: with 3 photos selected, at most 2 more
                    // can be picked.
                    5 - it.size
                }) {
                    picker.onPickerResult(it)
                }
            // The fragment is added without a container, so it works only as a result handler.
            // commitAllowingStateLoss does not throw if the activity state is already saved.
            activity.supportFragmentManager
                .beginTransaction()
                .add(pickerFragment, "ImagePicker")
                .commitAllowingStateLoss()

            // 延迟启动选择器
            Handler(Looper.getMainLooper()).postDelayed({
                // The commit runs asynchronously, so startPick is delayed 100ms to let the
                // fragment attach first.
                loadPickerFragment(pickerFragment)
            }, 100)
            lastClickTime = currTime
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun loadPickerFragment(pickerFragment: ImagePickerFragment) {
        try {
            // Errors from starting the picker are only logged, and the click lockout stays in
            // place.
            pickerFragment.startPick()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
