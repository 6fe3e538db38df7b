/*
 * Turns proximity readings into near or far calls on the owning ProximitySensor's callback. It
 * ignores accuracy changes and events from other sensor types.
 */
package com.prinelor.spp.helper;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class ProximityEventListener implements SensorEventListener {
  
  final ProximitySensor owner;
  
  ProximityEventListener(final ProximitySensor sensor) {
    owner = sensor;
  }
  
  @Override
  public final void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    
  }
  
  @Override
  public final void onSensorChanged(final SensorEvent event) {
    float val;
    if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
      // Both sides of the comparison are scaled by ten and truncated. With a maximum range of 5.0
      // the threshold is 25, so 2.49 reads near and 2.5 reads far.
      val = event.values[0];
      if (owner.callback != null) {
        // near when below half of the sensor's maximum range
        if ((int) (val * 10.0F) < (int) (owner.maxRange / 2.0F * 10.0F)) {
          owner.callback.onNear();
        } else {
          owner.callback.onFar();
        }
      }
    }
  }
}
