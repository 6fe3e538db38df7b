package com.prinelor.spp.widget;

/**
 * Interface with no members.
 */
public interface TabCallback {}
