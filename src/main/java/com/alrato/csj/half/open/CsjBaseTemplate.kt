/*
 * Strips a shake overlay child from the ad's root view and turns off interaction when shake is
 * degraded. reportDegrade scans the root's direct children and relies on isShakeCompatView, which
 * reads View's private keyed-tag store through a reflected field that the companion caches.
 */
package com.alrato.csj.half.open

import android.annotation.SuppressLint
import android.util.SparseArray
import android.view.View
import com.homework.fastad.common.template.BaseTemplate
import com.homework.fastad.util.AdLogger
import java.lang.reflect.Field

abstract class CsjBaseTemplate(adSlot: CsjAdSlot) : BaseTemplate(adSlot) {
    open fun reportDegrade() {
        // Only the first matching child is removed. The class test uses exact equality, so
        // subclasses of View such as TextView or any ViewGroup never match.
        try {
            //先移除摇一摇兼容覆盖层
            rootView?.let { rootView ->
                (0 until rootView.childCount)
                    .asSequence()
                    .map {
                        rootView.getChildAt(it)
                    }.find {
                        it::class.java == View::class.java && isShakeCompatView(it)
                    }?.let {
                        rootView.removeView(it)
                    }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            AdLogger.i("CSJ 降级摇一摇${adSlot.adPos.adId} :${adSlot.adCodePos.codePosId}")
            setInteractEnabled(false)
        }
    }

    fun isShakeCompatView(view: View): Boolean {
        val field = mKeyedTagsField
        if (field == null) {
            return view::class.java == View::class.java
        }
        return try {
            // A null tag store is not a SparseArray, so it yields false. A match needs some stored
            // value to be a Map whose "tag" entry equals "shake_compat".
            val list = field.get(view) as? SparseArray<*> ?: return false
            (0 until list.size()).any {
                val n = list.valueAt(it)
                n is Map<*, *> && n["tag"] == "shake_compat"
            }
        } catch (throwable: Throwable) {
            view::class.java == View::class.java
        }
    }

    companion object {
        /**
         * Resolved once, on first access. It stays null when both lookups fail, and
         * isShakeCompatView then falls back to the class-only check.
         */
        private val mKeyedTagsField by lazy {
            var sFields: Field? = null
            try {
                sFields = View::class.java.getDeclaredField("mKeyedTags")
                sFields.isAccessible = true
            } catch (throwable: Throwable) {
                // 直接反射失败时，通过 Class.getDeclaredField 间接反射获取
                try {
                    @SuppressLint("SoonBlockedPrivateApi")
                    val stringClass = arrayOf<Class<*>>(String::class.java)
                    // Fallback path: fetches Class.getDeclaredField as a Method and invokes it on
                    // View's class with the field name.
                    val getDeclaredField =
                        Class::class.java.getDeclaredMethod("getDeclaredField", *stringClass)
                    sFields = getDeclaredField.invoke(
                        View::class.java,
                        "mKeyedTags"
                    ) as Field
                    sFields.isAccessible = true
                } catch (throwable1: Throwable) {
                    sFields = null
                }

            }
            sFields
        }

    }

}
