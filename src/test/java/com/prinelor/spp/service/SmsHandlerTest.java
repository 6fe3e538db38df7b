/*
 * Drives SmsHandler directly with hand-made requests and replies, then reads the stored message
 * rows to watch their type change. send() marks a request long when total is above 1 and gives it
 * type 23, otherwise type 6. reply() feeds back an SmsEvt carrying a status. Rows show 3 while
 * waiting, 4 after a reply of 0, and 5 after a nonzero reply or a lost link.
 */
package com.prinelor.spp.service;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.prinelor.spp.adapter.SocBlueUris;
import com.prinelor.spp.packet.ConnectChangeEvent;
import com.prinelor.spp.packet.SmsEvt;
import com.prinelor.spp.packet.SmsRequest;
import com.prinelor.spp.service.bcsp.BcspLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmsHandlerTest {
    private final SocBlueService service = Robolectric.buildService(SocBlueService.class).get();
    private final BcspLink link = new BcspLink(null);

    private void send(SmsHandler handler, short transId, byte total, byte seq, String content) {
        SmsRequest req = new SmsRequest();
        req.simNum = 1;
        req.number = "10086";
        req.transId = transId;
        req.total = total;
        req.seq = seq;
        req.content = content;
        req.isLongSms = total > 1;
        req.type = (byte) (req.isLongSms ? 23 : 6);
        handler.send(link, req);
    }

    private void reply(SmsHandler handler, short transId, short status) {
        SmsEvt evt = new SmsEvt();
        evt.status = status;
        evt.transId = transId;
        handler.onSmsEvent(evt);
    }

    // the provider's database outlives a test, so rows are found by their text
    private int type(String mms) {
        // Exactly one row must match, so each test needs message texts of its own.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(SocBlueUris.mmsUri,
                new String[] { "type" }, "mms=?", new String[] { mms }, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        int type = c.getInt(0);
        c.close();
        return type;
    }

    @Test
    public void partsShareOneRowAndAFailedPartFailsIt() {
        SmsHandler handler = new SmsHandler(service);
        // Both parts of transId 5 share one row, whose text joins them: "one " plus "long".
        send(handler, (short) 5, (byte) 2, (byte) 0, "one ");
        send(handler, (short) 5, (byte) 2, (byte) 1, "long");
        send(handler, (short) 6, (byte) 1, (byte) 0, "short");
        assertEquals(3, type("one long"));
        reply(handler, (short) 5, (short) 0);
        assertEquals(4, type("one long"));
        reply(handler, (short) 5, (short) 1);
        // Once a row has failed, a later success reply does not bring it back to 4. transId 6
        // never got a reply, so it stays at 3.
        reply(handler, (short) 5, (short) 0);
        assertEquals(5, type("one long"));
        assertEquals(3, type("short"));
    }

    @Test
    public void lostLinkFailsMessagesStillSending() {
        SmsHandler handler = new SmsHandler(service);
        send(handler, (short) 7, (byte) 1, (byte) 0, "was sent");
        send(handler, (short) 8, (byte) 1, (byte) 0, "still sending");
        reply(handler, (short) 7, (short) 0);
        // A connect event with status 2 leaves the waiting message as it was. The error event
        // below fails that message but keeps the sent one at 4.
        new ConnectChangeReceiver(service).onReceive(service, ConnectChangeEvent.buildIntent(2, (byte) 0, false));
        assertEquals(3, type("still sending"));
        new ConnectChangeReceiver(service).onReceive(service, ConnectChangeEvent.buildErrorIntent(5));
        assertEquals(4, type("was sent"));
        assertEquals(5, type("still sending"));
    }
}
