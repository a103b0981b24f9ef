/*
 * Shows a horizontal strip of selectable skins that stays hidden until fillData receives at least
 * one skin. fillData puts a built-in default skin in front of the received list and hands the list
 * to the adapter. Each row is drawn by SkinHolder, which marks a row selected by comparing its id
 * with previewSkinId, or with the id stored in preferences for tableKey when there is no preview.
 * Setting either property redraws every row. Row clicks reach itemClick unless the dark-mode check
 * shows a toast instead. Each thumbnail loads through Glide, and the outcome is recorded on the
 * item's status.
 */
package com.lantatec.yzune.wakeupschedule.schedule_settings

import adapter.HolidayListAdapter
import tracking.EventTracker as Analytics
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.BaseApplication
import com.lantatec.yzune.wakeupschedule.aaa.v1.Skinlist
import display.DensityUtil as DpConverter
import com.lantatec.yzune.wakeupschedule.ext.lazyFindView
import com.lantatec.yzune.wakeupschedule.utils.ScheduleSpUtils
import com.lantatec.yzune.wakeupschedule.utils.getSp
import creator.ViewHolderCreator
import listener.ItemClick
import listener.OnItemClickListener
import com.bumptech.glide.request.target.Target
import toast.ToastUtils
import viewext.radius
import viewholder.BaseViewHolder

class SkinLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    /**
     * A single Glide bitmap builder is shared by all holders, and each bind starts a new request
     * from it.
     */
    private val requestBuilder = Glide.with(context).asBitmap()

    private val title: TextView by lazyFindView(R.id.title)

    private val recyclerView: RecyclerView by lazyFindView(R.id.recyclerview)

    private val skinLayout: FrameLayout by lazyFindView(R.id.skinLayout)

    var itemClick: ItemClick<Skinlist.SkinsItem>? = null
    /**
     * A preview id takes precedence over the stored id when rows decide which one is selected. Any
     * assignment, including null, rebinds all rows.
     */
    var previewSkinId: Int? = null
        set(value) {
            field = value
            recycleAdapter.notifyDataSetChanged()
        }

    /**
     * Builds the preference key "skin_id_<tableKey>" used for the stored selection. When both
     * tableKey and previewSkinId are null, no row shows as selected.
     */
    var tableKey: String? = null
        set(value) {
            field = value
            recycleAdapter.notifyDataSetChanged()
        }

    /**
     * While true and dark mode is on, a row click only shows a toast and is not forwarded to
     * itemClick.
     */
    var interceptDarkModeClick = true

    private val recycleAdapter = HolidayListAdapter(
        object: ViewHolderCreator<Skinlist.SkinsItem> {
            override fun createViewHolder(context: Context, parent: ViewGroup, vt: Int): BaseViewHolder<Skinlist.SkinsItem> {
                return SkinHolder(context, parent)
            }
        },
        { clickView, position, item ->
            if (interceptDarkModeClick && ScheduleSpUtils.checkDarkModel()) {
                ToastUtils.showToast(BaseApplication.appContext, "深色模式暂不支持切换皮肤")
            } else {
                itemClick?.onClick(clickView, position, item)
            }
        }
    )

    init {
        initView()
    }

    private fun initView() {
        inflate(context, R.layout.item_skin_layout, this)
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = recycleAdapter
        // Starts hidden, and only fillData with a non-empty skin list makes it visible.
        visibility = View.GONE
    }

    fun fillData(skinData: Skinlist?) {
        // Null data, or a null or empty skin list, returns early, so the view keeps its current
        // visibility.
        val list = skinData ?: return
        val skins = list.skins
        if (skins.isNullOrEmpty()) return

        visibility = View.VISIBLE

        // Built-in default skin, always shown first
        val defaultItem = Skinlist.SkinsItem().apply {
            // Id 0 equals the fallback that bind uses when no skin is stored for tableKey. So with
            // tableKey set and nothing saved, this default row shows as selected.
            id = 0
            name = "默认设置"
            description = "默认"
            isAvailable = 1
            imageUrl = "android.resource://${context.packageName}/drawable/default_skin"
            spec = "{\"background\":\"\",\"textColor\":\"#ff000000\",\"courseTextColor\":\"#ffffffff\",\"strokeColor\":\"#80ffffff\",\"itemHeight\":64,\"radius\":4,\"itemAlpha\":50,\"otherWeekCourseAlpha\":50,\"itemCenterHorizontal\":0,\"itemCenterVertical\":0,\"showTime\":0,\"showTeacher\":1}"
        }
        // Inserts into the caller's own list, so passing the same Skinlist twice puts two default
        // items at the front.
        skins.add(0, defaultItem)

        recycleAdapter.setData(skins)

        Analytics.onEvent("K4R_002")
    }

    /**
     * Overrides the inflated title text, colour, size and spacing with fixed values, using 16dp
     * side padding and top margin.
     */
    fun updateStyle() {
        title.text = "会员皮肤"
        title.setTextColor(Color.parseColor("#ff141414"))
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        title.setPadding(
            DpConverter.dpToPx(16f),
            title.paddingTop,
            DpConverter.dpToPx(16f),
            title.paddingBottom
        )
        title.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            topMargin = DpConverter.dpToPx(16f)
        }

        // Removes only the horizontal padding so the first and last thumbnails reach the edges,
        // while the vertical padding is kept.
        recyclerView.setPadding(
            0,
            recyclerView.paddingTop,
            0,
            recyclerView.paddingBottom
        )

        skinLayout.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            topMargin = 0
        }
        // Removing the background together with the zero top margin drops the container's separate
        // card look.
        skinLayout.background = null
    }

    inner class SkinHolder(
        context: Context,
        parent: ViewGroup,
        layoutId: Int = R.layout.item_skin_style
    ) : BaseViewHolder<Skinlist.SkinsItem>(context, parent, layoutId) {

        val imageView: ImageView = findView(R.id.imageView) as ImageView
        val selectedFrame: View = findView(R.id.selectedFrame)
        val nameText: TextView = findView(R.id.nameText) as TextView
        val lockIcon: ImageView = findView(R.id.lockIcon) as ImageView
        val checkIcon: ImageView = findView(R.id.checkIcon) as ImageView

        override fun setClickListener(clickListener: OnItemClickListener) {
            itemView.setOnClickListener(clickListener)
        }

        fun bind(itemData: Skinlist.SkinsItem, position: Int) {
            val data = itemData

            nameText.text = data.name

            // Any isAvailable value other than 1, including null, shows the lock.
            lockIcon.visibility = if (data.isAvailable == 1) View.GONE else View.VISIBLE

            // For example, with previewSkinId null, tableKey "a" and a stored skin_id_a of 3, only
            // the row with id 3 is selected. With previewSkinId 5, the stored value is ignored.
            val selectedId = previewSkinId ?: run {
                val key = tableKey
                if (key != null) {
                    val sp = this@SkinLayout.context.getSp()
                    sp.getInt("skin_id_$key", 0)
                } else null
            }
            val isSelected = selectedId != null && selectedId == data.id
            if (isSelected) {
                selectedFrame.setBackgroundResource(R.drawable.bg_wakeup_holiday_indicator)
            } else {
                selectedFrame.background = null
            }
            checkIcon.visibility = if (isSelected) View.VISIBLE else View.GONE

            // The placeholder stays visible until the bitmap arrives or the load fails.
            requestBuilder
                .load(data.imageUrl)
                .placeholder(R.drawable.banner_placeholder)
                .listener(SkinImageListener(data))
                .into(imageView)
            // Corners are set on every bind because holders are reused across items.
            imageView.radius = 12
        }

        override fun bindData(item: Skinlist.SkinsItem, position: Int) {
            bind(item, position)
        }

        inner class SkinImageListener(
            private val item: Skinlist.SkinsItem
        ) : RequestListener<Bitmap> {
            override fun onResourceReady(
                resource: Bitmap,
                model: Any,
                target: Target<Bitmap>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                // Returning false lets Glide put the bitmap into the target itself. A status of 1
                // marks the thumbnail as loaded.
                item.status = 1
                return false
            }

            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Bitmap>,
                isFirstResource: Boolean
            ): Boolean {
                // A status of 0 marks a failed load. Returning false leaves failure handling to
                // Glide.
                item.status = 0
                return false
            }
        }
    }
}
