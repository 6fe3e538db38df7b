/*
 * Receives the near and far notifications from the proximity listener.
 */
package com.prinelor.spp.helper;

public interface ProximityCallback {
  
  public abstract int onNear();
  
  public abstract int onFar();
}
