package nlog

import com.dradenor.router.IServiceProvider

/** The statistics service that [com.dradenor.service.NLogService] sends page events to. */
interface NLogStat : IServiceProvider {
    /**
     * The page name may be null and params may be empty.
     */
    fun onNlogStatEvent(pageName: String?, ubcCid: Int, vararg params: String)
}
