package com.prinelor.spp.service;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import com.prinelor.spp.adapter.MmsInserter;
import com.prinelor.spp.adapter.SocBlueUris;
import com.prinelor.spp.packet.SmsEvt;
import com.prinelor.spp.packet.SmsRequest;
import com.prinelor.spp.service.bcsp.BcspLink;

import java.util.HashMap;

/**
 * Sends SMS requests and keeps their Mms rows: 3 sending, then 4 sent or 5 failed by the reply
 * that carries the same trans_id. The parts of a long message share one row.
 */
final class SmsHandler {
    final SocBlueService service;
    private final HashMap<Short, Long> rowIds = new HashMap<Short, Long>();
    private final HashMap<Short, String> texts = new HashMap<Short, String>();

    SmsHandler(SocBlueService service) {
        this.service = service;
    }

    final synchronized int send(BcspLink channel, SmsRequest req) {
        int ret = channel.enqueuePacket(req.isLongSms ? req.encodeMultipart() : req.encode(), true, 2);
        String before = req.seq == 0 ? null : texts.get(req.transId);
        if (before == null) {
            Uri row = MmsInserter.insertMms(service, req.simNum, req.number, 3, req.content,
                    System.currentTimeMillis());
            rowIds.put(req.transId, ContentUris.parseId(row));
            texts.put(req.transId, req.content);
        } else {
            texts.put(req.transId, before + req.content);
            ContentValues values = new ContentValues();
            values.put("mms", before + req.content);
            service.getContentResolver().update(SocBlueUris.mmsUri, values, "_id=?",
                    new String[] { rowIds.get(req.transId).toString() });
        }
        return ret;
    }

    /**
     * Status 0 marks a row still sending as sent; any other status marks it failed, so one failed
     * part fails the whole message.
     */
    final synchronized void onSmsEvent(SmsEvt smsEvt) {
        Long id = rowIds.get(smsEvt.transId);
        if (id == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("type", smsEvt.status == 0 ? 4 : 5);
        service.getContentResolver().update(SocBlueUris.mmsUri, values,
                smsEvt.status == 0 ? "_id=? AND type=3" : "_id=?", new String[] { id.toString() });
    }
}
