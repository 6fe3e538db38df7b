package com.prinelor.spp.widget;

/**
 * Told by ScrollLayout which page a swipe has moved to.
 */
public interface TabCallback {
	void onScreenChanged(int screen);
}
