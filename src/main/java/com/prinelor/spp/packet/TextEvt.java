/*
 * An event that wraps a plain text string rather than a parsed packet.
 */
package com.prinelor.spp.packet;

public final class TextEvt extends EventBase {
    public String text;

    public TextEvt(String text) {
        this.text = text;
    }
}
