/*
 * Single-method callback with no arguments or result, run through execute.
 */
package com.prinelor.spp.dialog;

public interface DialogCallback {

    void execute();
}
