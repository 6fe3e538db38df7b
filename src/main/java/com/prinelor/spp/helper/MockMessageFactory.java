/*
 * Builds 200 fake message maps for testing. Even indices use number 10010 and sim 2 and are
 * outgoing, except index 2. Odd indices use 10086 and sim 1 and are incoming.
 */
package com.prinelor.spp.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class MockMessageFactory {
  
  public static List createMockMessages() {
    List result = new ArrayList();
    for (int i = 0; i < 200; i++) {
      HashMap map = new HashMap();
      if (i % 2 == 0) {
        boolean isout = true;
        if (i == 2) {
          isout = false;
        }
        
        map.put("isOut", isout);
        map.put("number", 10010);
        map.put("sim", (byte) 2);
        map.put("conten", "\u6536\u5230\u53f7\u7801100248,5885,13900000000,2589661");
      } else {
        map.put("isOut", false);
        map.put("number", 10086);
        map.put("sim", (byte) 1);
        map.put("conten", "hello,nice to meet you,发送短信没，肯定没有问他+" + i);
      }
      
      // startTime steps 5 seconds per index from now. endTime is i * 8000, so index 3 gets 24000.
      map.put("startTime", System.currentTimeMillis() + i * 5000);
      map.put("endTime", i * 1000 * 8);
      result.add(map);
    }
    return result;
  }
  
}
