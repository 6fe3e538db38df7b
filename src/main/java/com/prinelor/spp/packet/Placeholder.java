/*
 * Declares an empty class with no fields or methods.
 */
package com.prinelor.spp.packet;

public final class Placeholder {

}
