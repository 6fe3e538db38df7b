/*
 * Empty final class with no members. Nothing in it runs or holds state.
 */
package com.prinelor.spp;

public final class ReservedPlaceholder {
}
