package motion

/** The acceleration (m/s², gravity removed) that made a shake. */
data class ShakeSensorData(val x: Float, val y: Float, val z: Float)
