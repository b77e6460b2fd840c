/*
 * Turns accelerometer readings into running shake counts for the ShakeDetector set in detector,
 * doing nothing while it is null.
 */
package app.device

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener

class ShakeListener : SensorEventListener {

    var lastShakeTime: Long = 0
    var shakeCount: Int = 0

    var detector: ShakeDetector? = null

    override fun onSensorChanged(event: SensorEvent) {
        val det = detector ?: return

        // Dividing by standard gravity expresses each axis in g, so a device at rest reads about 1
        // overall.
        val x = event.values[0] / 9.80665f
        val y = event.values[1] / 9.80665f
        val z = event.values[2] / 9.80665f
        val gForce = Math.sqrt((x * x + y * y + z * z).toDouble()).toFloat()

        // A peak over 2.7 g counts unless it falls within 500 ms of the last counted shake, and a
        // gap over 3000 ms restarts at 1. Shakes at t, t+800 and t+4200 ms report 1, 2, 1.
        if (gForce > 2.7f) {
            val now = System.currentTimeMillis()
            if (lastShakeTime + 500 > now) return
            if (lastShakeTime + 3000 < now) shakeCount = 0
            lastShakeTime = now
            det.callback(++shakeCount)
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
