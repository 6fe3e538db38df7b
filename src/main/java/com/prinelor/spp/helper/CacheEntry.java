/*
 * Holds one cached contact photo with the name and number used to find it.
 */
package com.prinelor.spp.helper;

import android.graphics.Bitmap;

final class CacheEntry {
  
  String displayName;
  String phoneNumber;
  Bitmap photo;
  
  CacheEntry() {
    
  }
}
