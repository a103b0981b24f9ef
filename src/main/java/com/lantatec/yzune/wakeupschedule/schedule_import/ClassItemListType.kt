package com.lantatec.yzune.wakeupschedule.schedule_import

import com.lantatec.yzune.wakeupschedule.schedule_import.bean.DxClassItem
import com.google.gson.reflect.TypeToken as GenericType

/**
 * Type token for List<DxClassItem>.
 */
private class ClassItemListType : GenericType<List<DxClassItem>>()
