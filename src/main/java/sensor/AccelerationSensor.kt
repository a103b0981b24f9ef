package sensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.lantatec.yzune.wakeupschedule.BaseApplication
import kotlin.math.abs

/**
 * Watches the accelerometer while the scanner shows: when the phone moves and then holds still,
 * the listener is told, so that the camera can focus again (while auto focus is enabled).
 */
class AccelerationSensor private constructor() : SensorEventListener {

    fun interface Listener {
        fun onSteady()
    }

    private var listener: Listener? = null
    private var autoFocusEnabled = false
    private var last: FloatArray? = null
    private var moved = false

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun setAutoFocusEnabled(enabled: Boolean) {
        autoFocusEnabled = enabled
    }

    fun start() {
        val manager = manager() ?: return
        manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let { manager.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL) }
    }

    fun stop() {
        manager()?.unregisterListener(this)
    }

    fun reset() {
        last = null
        moved = false
    }

    override fun onSensorChanged(event: SensorEvent) {
        val values = event.values.copyOf(3)
        val previous = last
        last = values
        if (previous == null) return
        val delta = (0 until 3).maxOf { abs(values[it] - previous[it]) }
        if (delta > MOVE_THRESHOLD) {
            moved = true
        } else if (moved) {
            moved = false
            if (autoFocusEnabled) listener?.onSteady()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    private fun manager() = BaseApplication.getContext()?.getSystemService(Context.SENSOR_SERVICE) as SensorManager?

    companion object {
        private const val MOVE_THRESHOLD = 1.4f
        private val instance = AccelerationSensor()

        @JvmStatic
        fun getInstance(): AccelerationSensor = instance
    }
}
