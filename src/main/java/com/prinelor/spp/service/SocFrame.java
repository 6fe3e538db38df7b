/*
 * Pairs an int length with a byte payload for one frame.
 */
package com.prinelor.spp.service;

final class SocFrame {
  int length;
  byte[] payload;
  
  SocFrame() {
    
  }
}
