package app.device

import android.hardware.Sensor
import android.hardware.SensorManager

class ShakeDetector(sensorManager: SensorManager) {

    val sensorManager: SensorManager = sensorManager
    val accelerometer: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    /**
     * The listener ignores events until its detector field is set.
     */
    val listener: ShakeListener = ShakeListener()

    var callback: (Int) -> Unit = {}
}
