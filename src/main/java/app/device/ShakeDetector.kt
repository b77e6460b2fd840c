/*
 * Wraps the default accelerometer and forwards shake counts from a ShakeListener to a replaceable
 * callback. start links the listener to this detector and registers it at UI rate, and stop
 * unregisters and unlinks it. Where no accelerometer exists, start registers nothing and the
 * callback never fires.
 */
package app.device

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager

class ShakeDetector(sensorManager: SensorManager) {

    val sensorManager: SensorManager = sensorManager
    val accelerometer: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    val listener: ShakeListener = ShakeListener()

    var callback: (Int) -> Any? = {}

    constructor(context: Context) : this(context.getSystemService(Context.SENSOR_SERVICE) as SensorManager)

    /** Listens to the accelerometer; each shake the listener counts goes to [callback]. */
    fun start() {
        listener.detector = this
        accelerometer?.let { sensorManager.registerListener(listener, it, SensorManager.SENSOR_DELAY_UI) }
    }

    fun stop() {
        sensorManager.unregisterListener(listener)
        listener.detector = null
    }
}
