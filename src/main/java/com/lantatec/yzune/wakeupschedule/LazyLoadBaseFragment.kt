package com.lantatec.yzune.wakeupschedule

import androidx.fragment.app.Fragment

/**
 * A tab page that loads its data when it is first seen. The host resumes only the shown tab (hidden
 * tabs are held at STARTED), so the first onResume is the first visibility: the lazy-load hooks run
 * once then, and the visible hooks on every resume; the invisible hooks run on pause.
 * A page overrides whichever hook names it uses.
 */
open class LazyLoadBaseFragment : Fragment() {
    /**
     * Reset in onDestroyView, so a rebuilt view loads its data again.
     */
    private var loaded = false

    /** Whether the page is shown now. */
    var isFragmentVisible = false
        private set

    override fun onResume() {
        super.onResume()
        // The lazy-load hooks run before the visible hooks on first show, so data loading starts
        // before visibility work.
        if (!loaded) {
            loaded = true
            lazyLoad()
            onLazyLoad()
            lazyInit()
        }
        isFragmentVisible = true
        onVisible()
        onFragmentVisible()
        onFragmentResume()
    }

    override fun onPause() {
        super.onPause()
        // The guard makes the invisible hooks run only after the visible ones, once per pause.
        if (isFragmentVisible) {
            isFragmentVisible = false
            onInvisible()
            onFragmentInvisible()
            onFragmentPause()
        }
    }

    /** A new view is loaded again when it is next seen. */
    override fun onDestroyView() {
        super.onDestroyView()
        // After this, the next onResume runs the lazy-load hooks again, even for a fragment that
        // was loaded before.
        loaded = false
    }

    /** First visibility. */
    open fun lazyLoad() {}

    open fun onLazyLoad() {}

    open fun lazyInit() {}

    /** Each time the page is shown. */
    open fun onVisible() {}

    open fun onFragmentVisible() {}

    open fun onFragmentResume() {}

    /** Each time the page is hidden. */
    open fun onInvisible() {}

    open fun onFragmentInvisible() {}

    open fun onFragmentPause() {}
}
