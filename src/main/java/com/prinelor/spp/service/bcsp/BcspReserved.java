/*
 * Declares an empty public final class with no members.
 */
package com.prinelor.spp.service.bcsp;

public final class BcspReserved {}
