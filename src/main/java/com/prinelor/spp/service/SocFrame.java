package com.prinelor.spp.service;

final class SocFrame {
  int frameId;
  byte[] payload;
  
  SocFrame() {
    
  }
}
