/*
 * Parses a packet into an opcode, a state byte and a phone number string.
 */
package com.prinelor.spp.packet;

public final class CallNumberEvt extends EventBase {
    public byte state;
    public String number;

    public static CallNumberEvt parse(PacketBuffer buffer) {
        CallNumberEvt evt = new CallNumberEvt();
        try {
            evt.opcode = buffer.readNext();
            evt.state = buffer.readNext();
            // The number field is at most 42 bytes, read by absolute index from offset 2. Each
            // non-zero byte becomes one char, and the first zero byte ends the field, so bytes
            // '5','5',0 give "55".
            int length = 42;
            char[] chars = new char[length];
            for (int i = 0; i < length; i++) {
                byte b = buffer.readByte(i + 2);
                if (b != 0)
                    chars[i] = (char) b;
                else {
                    length = i;
                    break;
                }
            }
            evt.number = new String(chars, 0, length);
            return evt;
        } catch (IndexOutOfBoundsException e) {
            Logger.logException(e);
            return null;
        }
    }
}
