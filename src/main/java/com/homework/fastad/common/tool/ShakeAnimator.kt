package com.homework.fastad.common.tool

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.View
import com.homework.fastad.common.model.InteractConfig
import motion.ShakeSensorData

/**
 * The shake detector of an ad: a shake harder than the config's acceleration (default 15 m/s²)
 * counts once; release stops it and runs onDestroy.
 */
open class ShakeAnimator(
    context: Context,
    private val interactConfig: InteractConfig?,
    private val root: View?,
    private var onShake: ((ShakeSensorData) -> Unit)?,
    private val onDestroy: () -> Unit
) : SensorEventListener {
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    private var running = false

    /** The detector listens for shakes. */
    val isRunning: Boolean get() = running

    /** Who hears the shake; null leaves it unheard. */
    fun setListener(listener: ((ShakeSensorData) -> Unit)?) {
        onShake = listener
    }

    /** The plain detector taking over from a strategy-driven one: it goes on as it is. */
    fun fallback(): ShakeAnimator = this

    open fun start(): ShakeAnimator {
        // With no sensor service or no linear-acceleration sensor, it stays not running. Release
        // then returns early, so onDestroy does not run.
        val sensor = sensorManager?.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION) ?: return this
        // Counts as running only if registration succeeded.
        running = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI)
        return this
    }

    override fun onSensorChanged(event: SensorEvent) {
        // A hidden root ignores shakes, but a null root does not block them.
        if (!running || root?.isShown == false) return
        // A zero, negative or missing config value falls back to 15.
        val threshold = interactConfig?.shakeAcceleration?.takeIf { it > 0 } ?: 15f
        val (x, y, z) = Triple(event.values[0], event.values[1], event.values[2])
        // This is the magnitude of the linear acceleration; for example, (9, 9, 9) gives about
        // 15.6, which is over the default.
        if (Math.sqrt((x * x + y * y + z * z).toDouble()) >= threshold) {
            // Released before the callback, so one shake counts once and onDestroy runs before
            // onShake.
            release()
            onShake?.invoke(ShakeSensorData(x, y, z))
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    fun release() {
        if (!running) return
        // Cleared first, so a second release or a late sensor event does nothing.
        running = false
        sensorManager?.unregisterListener(this)
        onDestroy()
    }
}
