package device

import android.os.Build

/** The phone's maker and model, as the build reports them. */
object DeviceUtils {
    @JvmStatic
    fun isBrand(brand: String): Boolean = Build.BRAND.equals(brand, ignoreCase = true)

    @JvmStatic
    fun isModel(model: String): Boolean = Build.MODEL.equals(model, ignoreCase = true)
}
