/*
 * Sends SMS text as broadcast request intents, split into 70-character parts, with up to four
 * parts. Every part of one message shares a single transaction id and carries the part count and
 * its zero-based index. A part is flagged long whenever the message has more than one part.
 * Helpers start a carrier lookup and combine two flags.
 */
package com.prinelor.spp.helper;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.prinelor.spp.adapter.MmsInserter;
import com.prinelor.spp.packet.SmsRequest;

public final class SmsSender {
  
  /**
   * Math.random() * 99 lies in [0, 99). The cast truncates that to 0..98, and adding 1 gives
   * 1..99.
   */
  public static short randomTransactionId() {
    return (short) ((short) (Math.random() * 99) + 1);
  }
  
  public static void sendSms(final Context ctx, final String content,
      final int simNum, final String pn) {
    
    // content must be non-null because its length is read; an empty text goes out as a single
    // part.
    short transId = randomTransactionId();
    int len = content.length();
    // At 70 characters or fewer, the text goes out as one non-long part with total 1 and seq 0.
    if (len <= 70) {
      Intent in =
          SmsRequest.buildIntent(false, (byte) simNum, pn, transId,
              (byte) 1, (byte) 0, content);
      ctx.sendBroadcast(in);
    } else if (len > 70 && len <= 140) {
      Intent in =
          SmsRequest.buildIntent(true, (byte) simNum, pn, transId,
              (byte) 2, (byte) 0, content.substring(0, 70));
      ctx.sendBroadcast(in);
      in =
          SmsRequest.buildIntent(true, (byte) simNum, pn, transId,
              (byte) 2, (byte) 1, content.substring(70, len));
      ctx.sendBroadcast(in);
      
    } else if (len > 140 && len <= 210) {
      // Example: 150 characters takes this branch, with parts 0-70, 70-140 and 140-150, each sent
      // with total 3 and seq 0, 1 and 2.
      Intent in =
          SmsRequest.buildIntent(true, (byte) simNum, pn, transId,
              (byte) 3, (byte) 0, content.substring(0, 70));
      ctx.sendBroadcast(in);
      in =
          SmsRequest.buildIntent(true, (byte) simNum, pn, transId,
              (byte) 3, (byte) 1, content.substring(70, 140));
      ctx.sendBroadcast(in);
      in =
          SmsRequest.buildIntent(true, (byte) simNum, pn, transId,
              (byte) 3, (byte) 2, content.substring(140, len));
      ctx.sendBroadcast(in);
    } else if (len > 210 && len <= 280) {
      Intent in =
          SmsRequest.buildIntent(true, (byte) simNum, pn, transId,
              (byte) 4, (byte) 0, content.substring(0, 70));
      ctx.sendBroadcast(in);
      in =
          SmsRequest.buildIntent(true, (byte) simNum, pn, transId,
              (byte) 4, (byte) 1, content.substring(70, 140));
      ctx.sendBroadcast(in);
      in =
          SmsRequest.buildIntent(true, (byte) simNum, pn, transId,
              (byte) 4, (byte) 2, content.substring(140, 210));
      ctx.sendBroadcast(in);
      in =
          SmsRequest.buildIntent(true, (byte) simNum, pn, transId,
              (byte) 4, (byte) 3, content.substring(210, len));
      ctx.sendBroadcast(in);
    } else {
      // past four parts nothing is sent: the text is kept as a failed message
      MmsInserter.insertMms(ctx, simNum, pn, 5, content,
          System.currentTimeMillis());
    }
  }
  
  public static void lookupCarrier(final String number, final TextView view) {
    
    // The lookup runs in the background and writes to the view when it completes; this call
    // returns at once.
    new CarrierLookupTask(number, view).execute();
  }
  
  public static boolean bothTrue(final boolean one, final boolean another) {
    return one && another;
  }
}
