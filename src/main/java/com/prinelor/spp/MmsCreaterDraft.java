package com.prinelor.spp;

/**
 * Holds a picked recipient's name and number for the composer activity.
 */
final class MmsCreaterDraft {
	String name;
	String number;
	final MmsCreaterActivity activity;

	MmsCreaterDraft(MmsCreaterActivity mmscreateractivity) {
		activity = mmscreateractivity;

	}
}
