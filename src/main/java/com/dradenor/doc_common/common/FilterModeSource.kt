/*
 * Supplies the page editor's filter panels with one fixed list of filters. The position of each
 * entry is what a panel's starting index points at, so the list order is part of the contract.
 */
package com.dradenor.doc_common.common

import com.dradenor.doc_common.R
import com.dradenor.doc_common.data.FilterType

/**
 * The filters of the panel's scrolling list: the document filters (panel 1, from index 0), then the
 * screen filters (panel 2, from index 5). Both panels scroll the one list, so either gets all of it.
 */
object FilterModeSource {
    /**
     * Indexes 0–4 (AUTO through GREY) are the document filters and 5–9 are the screen filters.
     * Inserting or moving an entry shifts the screen panel's start of 5.
     */
    private val modes = listOf(
        FilterModeItem(R.drawable.scan_lib_filter_mode_auto, R.string.scan_lib_filter_mode_auto, FilterType.AUTO.modeValue),
        FilterModeItem(R.drawable.scan_lib_filter_mode_enhance, R.string.scan_lib_filter_mode_enhance, FilterType.ENHANCE.modeValue),
        FilterModeItem(R.drawable.scan_lib_filter_mode_black_white, R.string.scan_lib_filter_mode_black_white, FilterType.BLACK_WHITE.modeValue),
        FilterModeItem(R.drawable.scan_lib_filter_mode_light, R.string.scan_lib_filter_mode_light, FilterType.LIGHT.modeValue),
        FilterModeItem(R.drawable.scan_lib_filter_mode_grey, R.string.scan_lib_filter_mode_grey, FilterType.GREY.modeValue),
        FilterModeItem(R.drawable.scan_lib_filter_mode_screen, R.string.scan_lib_filter_mode_screen, FilterType.SCREEN_ENHANCE.modeValue),
        FilterModeItem(R.drawable.scan_lib_filter_mode_text, R.string.scan_lib_filter_mode_text, FilterType.TEXT_ENHANCE.modeValue),
        FilterModeItem(R.drawable.scan_lib_filter_mode_desk, R.string.scan_lib_filter_mode_desk, FilterType.REMOVE_HEAD.modeValue),
        FilterModeItem(R.drawable.scan_lib_filter_mode_wrinkle, R.string.scan_lib_filter_mode_wrinkle, FilterType.REMOVE_SCREEN_WRINKLES.modeValue),
        FilterModeItem(R.drawable.scan_lib_filter_mode_reflection, R.string.scan_lib_filter_mode_reflection, FilterType.ANTI_REFLECTION.modeValue),
    )

    /**
     * panelType is never read: any value, unknown ones included, returns the same ten items. Where
     * a panel starts (0 or 5) must come from the caller.
     */
    fun modesFor(panelType: Int): List<FilterModeItem> = modes
}
