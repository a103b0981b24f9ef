/*
 * Gives access to the device's SensorManager, sensors and an accelerometer helper, each looked up
 * once and reused. The manager comes from the application context and is resolved lazily.
 * getSensorHelper goes through getSensor, which fills the shared sensor list on its first call.
 * Any failure along the way returns null rather than throwing.
 */
package com.syronix.camel.util

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager

class CachedSensorProvider(contextTemp: Context) : SensorProvider {

    private val context = contextTemp.applicationContext

    /**
     * Resolved on first access; a thrown error or a service that is not a SensorManager both yield
     * null.
     */
    private val sensorManagerLazy = lazy {
        try {
            context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        } catch (t: Throwable) {
            null
        }
    }

    // Full sensor list, fetched once on first lookup and reused afterwards
    @Volatile
    private var mSensorList: List<Sensor>? = null

    private var mSensorHelper: SensorHelper? = null

    override fun getSensorManager(): SensorManager? {
        return manager
    }

    override fun getSensor(type: Int): Sensor? {
        val sensorManager = manager ?: return null
        try {
            // Only the first successful lookup queries the system; an empty list is kept too and
            // never fetched again.
            mSensorList = mSensorList ?: sensorManager.getSensorList(Sensor.TYPE_ALL)
            mSensorList?.forEach {
                if (it.type == type) {
                    return it
                }
            }
        } catch (ex: Throwable) {
        }
        return null
    }

    override fun getSensorHelper(): SensorHelper? {
        val sensorManager = manager ?: return null
        val sensor = getSensor(Sensor.TYPE_ACCELEROMETER) ?: return null
        // Built from the first accelerometer found and then reused for all later calls.
        return mSensorHelper ?: SensorHelper(sensorManager, sensor).also { mSensorHelper = it }
    }

    private val manager: SensorManager?
        get() {
            return sensorManagerLazy.value
        }
}
