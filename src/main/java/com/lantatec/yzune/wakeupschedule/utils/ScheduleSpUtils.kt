/*
 * Stores per-user display preferences in the preferences returned by SpUtils: a simple-mode flag
 * and a dark-mode setting keyed by uid, dark styles kept as one JSON list grouped by user and then
 * by table id, and a skin for each table. The check functions report true only when the current
 * user has vipStatus 1 and a non-empty uid. The callback variants do their work on the IO
 * dispatcher and then call back on Main. Dark-style reads and updates both find their entry using
 * the uid from UserInfoStore and the "show_table_id" value, which defaults to 1.
 */
package com.lantatec.yzune.wakeupschedule.utils

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.lantatec.yzune.wakeupschedule.BaseApplication
import com.lantatec.yzune.wakeupschedule.bean.ScheduleDarkStyle
import com.lantatec.yzune.wakeupschedule.bean.ScheduleSkinConfig
import com.lantatec.yzune.wakeupschedule.bean.ScheduleSkinItem
import com.lantatec.yzune.wakeupschedule.bean.SkinBean
import com.lantatec.yzune.wakeupschedule.chooser.utils.LogUtils
import com.lantatec.yzune.wakeupschedule.chooser.utils.UserInfoStore
import com.dradenor.gson.GsonUtils as JsonUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ScheduleSpUtils {
    /**
     * Each call launches in a new CoroutineScope, so the save is not cancelled along with the
     * caller; onComplete runs on Main only after the save has been queued.
     */
    fun updateSimpleModel(isChecked: Boolean, onComplete: (() -> Unit)?) {
        CoroutineScope(Dispatchers.IO).launch {
            saveSimpleModel(isChecked)
            onComplete?.let {
                withContext(Dispatchers.Main) {
                    it.invoke()
                }
            }
        }
    }

    /**
     * A stored true is ignored once the user is missing, has a vipStatus other than 1, or has an
     * empty uid.
     */
    fun checkSimpleModel(): Boolean {
        val userInfo = UserInfoStore.getUserInfo() ?: return false
        if (userInfo.vipStatus != 1) return false
        val uid = userInfo.uid
        if (uid.isNullOrEmpty()) return false
        val sp = SpUtils.getSp(BaseApplication.context)
        return sp.getBoolean("simple_model_$uid", false)
    }

    /**
     * Nothing is written when no uid is stored; apply queues the write to disk asynchronously.
     */
    fun saveSimpleModel(simpleModel: Boolean) {
        val uid = UserInfoStore.getUid()
        if (uid.isNullOrEmpty()) return
        val sp = SpUtils.getSp(BaseApplication.context).edit()
        sp.putBoolean("simple_model_$uid", simpleModel)
        sp.apply()
    }

    fun isSimpleModel(onComplete: (isSimpleModel: Boolean) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            val simpleModel = checkSimpleModel()
            withContext(Dispatchers.Main) {
                onComplete.invoke(simpleModel)
            }
        }
    }

    /**
     * Reads the whole JSON list, finds or creates the current user's config and the item for the
     * shown table, then writes the whole list back under "dark_data".
     */
    fun updateDarkData(textColor: Int, background: String, onComplete: (() -> Unit)?) {
        CoroutineScope(Dispatchers.IO).launch {
            val uid = UserInfoStore.getUid()
            val sp = SpUtils.getSp(BaseApplication.context)
            val showTableId = sp.getInt("show_table_id", 1)
            val darkData = sp.getString("dark_data", "")
            LogUtils.log("ScheduleSpUtils", "darkData: $darkData")
            val skinConfigs: MutableList<ScheduleSkinConfig> =
                JsonUtils.fromJson(darkData, UpdateSkinConfigListType().type) ?: mutableListOf()
            val skinConfig = skinConfigs.firstOrNull {
                it.userId == uid
            } ?: run {
                val scheduleSkinItems = mutableListOf<ScheduleSkinItem>()
                // Creating a new config requires a stored uid.
                val newSkinConfig = ScheduleSkinConfig(uid!!, scheduleSkinItems)
                skinConfigs.add(newSkinConfig)
                newSkinConfig
            }
            val scheduleSkinItem = skinConfig.schedules?.firstOrNull {
                it.scheduleId == showTableId
            }
            // A new item stores textColor and background exactly as passed, including -1 or an
            // empty string.
            if (scheduleSkinItem == null) {
                val scheduleDarkStyle = ScheduleDarkStyle(textColor, background)
                val scheduleSkinItem = ScheduleSkinItem(showTableId, scheduleDarkStyle)
                // When schedules is null, the new item is not added and nothing changes for this
                // table.
                skinConfig.schedules?.add(scheduleSkinItem)
            } else {
                // -1 and an empty background leave the stored values unchanged
                if (textColor != -1) {
                    scheduleSkinItem.dark?.textColor = textColor
                }
                // For example, an update with textColor -1 and background "" on an existing item
                // changes nothing, but the list is still rewritten.
                if (background.isNotEmpty()) {
                    scheduleSkinItem.dark?.background = background
                }
            }

            val json = JsonUtils.toJson(skinConfigs)
            LogUtils.log("ScheduleSpUtils", "updateDarkData: $darkData")

            val spEditor = sp.edit()
            spEditor.putString("dark_data", json)
            spEditor.apply()

            onComplete?.let {
                withContext(Dispatchers.Main) {
                    it.invoke()
                }
            }
        }
    }

    fun saveDarkModel(darkModel: Int) {
        val uid = UserInfoStore.getUid()
        if (uid.isNullOrEmpty()) return
        val sp = SpUtils.getSp(BaseApplication.context).edit()
        sp.putInt("dark_model_$uid", darkModel)
        sp.apply()
    }


    /**
     * Dark mode counts as on only when the stored int is exactly 1; the default of 0 and any other
     * value mean off.
     */
    fun checkDarkModel(): Boolean {
        val userInfo = UserInfoStore.getUserInfo() ?: return false
        if (userInfo.vipStatus != 1) return false
        val uid = userInfo.uid
        if (uid.isNullOrEmpty()) return false
        val sp = SpUtils.getSp(BaseApplication.context)
        return sp.getInt("dark_model_$uid", 0) == 1
    }

    /**
     * The callback receives null when dark mode is off. Otherwise it receives a style from
     * getDarkStyle, which is never null.
     */
    fun getDarkData(onComplete: (scheduleDarkStyle: ScheduleDarkStyle?) -> Unit) {
        CoroutineScope(Dispatchers.Main).launch {
            val darkData = withContext(Dispatchers.IO) {
                if (checkDarkModel()) {
                    getDarkStyle()
                } else {
                    null
                }
            }
            onComplete.invoke(darkData)
        }
    }

    fun isDarkModel(onComplete: (isDarkModel: Boolean) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            val darkModel = checkDarkModel()
            withContext(Dispatchers.Main) {
                onComplete.invoke(darkModel)
            }
        }
    }

    // Dark style stored for the current user and the currently shown table
    fun getDarkStyle(): ScheduleDarkStyle {
        val uid = UserInfoStore.getUid()
        val sp = SpUtils.getSp(BaseApplication.context)
        val showTableId = sp.getInt("show_table_id", 1)
        val darkData = sp.getString("dark_data", "")
        LogUtils.log("ScheduleSpUtils", "save getDarkData: $darkData")
        val skinConfigs: MutableList<ScheduleSkinConfig>? =
            JsonUtils.fromJson(darkData, SkinConfigListType().type)
        // A missing list, user, table or dark entry all fall through to the default below.
        val skinConfig = skinConfigs?.firstOrNull {
            it.userId == uid
        }
        val scheduleSkinItem = skinConfig?.schedules?.firstOrNull {
            it.scheduleId == showTableId
        }
        // A default-constructed ScheduleDarkStyle is returned when there is no stored style.
        return scheduleSkinItem?.dark ?: ScheduleDarkStyle()
    }

    /** The skin chosen for table [tableId]: its id (read by the skin chooser) and its look. */
    fun saveSkin(context: Context, tableId: Int, skinId: Int, spec: String) {
        // Both keys carry the tableId suffix, so each table keeps its own skin, and the two values
        // are written in one edit.
        context.getSp().edit().putInt("skin_id_$tableId", skinId).putString("skin_spec_$tableId", spec).apply()
    }

    /** The look of table [tableId]'s skin; null when none was chosen or it can't be read. */
    fun getSkin(context: Context, tableId: Int): SkinBean? {
        val spec = context.getSp().getString("skin_spec_$tableId", null) ?: return null
        // runCatching turns a parse failure into null, just like a missing spec.
        return runCatching { JsonUtils.fromJson(spec, SkinBean::class.java) }.getOrNull()
    }

    /**
     * These TypeToken subclasses capture the generic list type, so the JSON parser builds
     * ScheduleSkinConfig elements; one is used for reading and the other for updating.
     */
    class SkinConfigListType : TypeToken<List<ScheduleSkinConfig>>()
    class UpdateSkinConfigListType : TypeToken<List<ScheduleSkinConfig>>()
}
