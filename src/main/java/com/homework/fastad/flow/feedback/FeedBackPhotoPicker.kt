/*
 * Holds up to five picked photo URIs and shows them as horizontal thumbnails, with a "(n/5)" count
 * label. initPhotoRecyclerView must run first: it binds the adapter and the label and installs a
 * PhotoPickerCallback. That callback then edits the list and routes picker results back through
 * onPickerResult. Before initialization, refreshView has nothing to update.
 */
package com.homework.fastad.flow.feedback

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import display.DensityUtil as ScreenUtil
import photopicker.PhotoAdapter
import pickresult.PickResultParser

/**
 * 反馈图片选择
 */
class FeedBackPhotoPicker {

    private var photoAdapter: PhotoAdapter? = null
    private var countTextView: TextView? = null
    private var mustSelectText = "" // 拼接在计数文案后的提示
    private val selectedPhotos = mutableListOf<Uri>()

    /**
     * Returns the live list, not a copy. PhotoPickerCallback removes from it directly, so
     * refreshView must follow any change.
     */
    fun getSelectedPhotos(): MutableList<Uri> {
        return selectedPhotos
    }

    fun addPhotos(photos: List<Uri>) {
        // Existing photos come first and new ones are cut off at five in total. With 3 selected
        // and 4 new, only the first 2 new ones are kept.
        val sizeLimitPhotos = (selectedPhotos + photos).take(5)
        selectedPhotos.clear()
        selectedPhotos.addAll(sizeLimitPhotos)
        refreshView()
    }

    /**
     * 初始化图片列表
     */
    fun initPhotoRecyclerView(
        activity: Activity,
        photoRecyclerView: RecyclerView,
        photoLinearLayout: View,
        tvTip: TextView?,
        mustSelect: String
    ) {
        // The picker needs a FragmentActivity. Otherwise the whole photo area is hidden and no
        // adapter or callback is set.
        if (activity !is FragmentActivity) {
            photoLinearLayout.visibility = View.GONE
            return
        }
        val _tvTip = tvTip
        val _mustSelectText = mustSelect
        val callback = PhotoPickerCallback(this, activity)
        this.countTextView = _tvTip
        this.mustSelectText = _mustSelectText
        photoRecyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        // Item width is the screen width minus 48dp, split five ways. On a 1080px screen at 3x
        // density: (1080 − 144) / 5 = 187px.
        val adapter = PhotoAdapter(
            (ScreenUtil.getScreenWidth() - ScreenUtil.dp2px(48f)) / 5
        )
        adapter.setOnPhotoClickListener(callback)
        photoAdapter = adapter
        photoRecyclerView.adapter = adapter
    }


    /**
     * 刷新已选图片列表及计数
     */
    fun refreshView() {
        photoAdapter?.setData(selectedPhotos)
        // Produces, for example, "图片上传（2/5）" followed by the mustSelect hint.
        countTextView?.text =
            "图片上传（${selectedPhotos.size}/5）${mustSelectText}"
    }

    /**
     * 处理图片选择结果
     */
    fun onPickerResult(data: Intent?) {
        // Parsed URIs go through addPhotos, so the five-photo cap applies to picker results as
        // well.
        val newUris = PickResultParser.parseUris(data)
        addPhotos(newUris)
    }


}
