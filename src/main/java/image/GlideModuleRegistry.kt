package image

import com.bumptech.glide.module.AppGlideModule

/**
 * The app's Glide configuration: the app registers its module at start, and the annotated Glide
 * module hands the configuration to the latest one registered.
 */
object GlideModuleRegistry {
    private val modules = mutableListOf<AppGlideModule>()

    @Synchronized
    fun register(module: AppGlideModule) {
        // Duplicates are kept; the last one registered is the one used.
        modules.add(module)
    }

    @JvmStatic
    @Synchronized
    fun getDelegate(): AppGlideModule? = modules.lastOrNull()
}
