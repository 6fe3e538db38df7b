/*
 * Wraps the device proximity sensor. The constructor looks up the default sensor and its maximum
 * range, and start and stop register and unregister a ProximityEventListener that reports to the
 * given callback. Without a proximity sensor, both start and stop do nothing.
 */
package com.prinelor.spp.helper;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public final class ProximitySensor {
  
  private final SensorEventListener sensorListener;
  
  /**
   * Package-private so the listener can read the callback and maxRange directly.
   */
  ProximityCallback callback;
  private final Context context;
  private final Sensor proximitySensor;
  private final SensorManager sensorManager;
  float maxRange;
  
  public ProximitySensor(final Context context,
      final ProximityCallback callback) {
    // -999 remains when the device has no proximity sensor. In that case start never registers the
    // listener, so the value is never compared.
    this.maxRange = -999f;
    this.callback = callback;
    this.context = context;
    sensorManager =
        (SensorManager) this.context
            .getSystemService(Context.SENSOR_SERVICE);
    proximitySensor =
        sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    if (proximitySensor != null) {
      maxRange = proximitySensor.getMaximumRange();
    }
    sensorListener = new ProximityEventListener(this);
  }
  
  private boolean isSensorAvailable() {
    return proximitySensor != null;
  }
  
  public final void start() {
    if (isSensorAvailable()) {
      sensorManager.registerListener(sensorListener, proximitySensor,
          SensorManager.SENSOR_DELAY_NORMAL);
    }
  }
  
  public final void stop() {
    if (isSensorAvailable()) {
      sensorManager.unregisterListener(sensorListener);
    }
  }
}
