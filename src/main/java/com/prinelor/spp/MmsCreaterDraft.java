package com.prinelor.spp;

/**
 * Holds a recipient and body for the composer activity.
 */
final class MmsCreaterDraft {
	String recipient;
	String body;
	final MmsCreaterActivity activity;

	MmsCreaterDraft(MmsCreaterActivity mmscreateractivity) {
		activity = mmscreateractivity;

	}
}
