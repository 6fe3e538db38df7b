package com.prinelor.spp.widget;

import android.text.method.DialerKeyListener;

/**
 * Key listener of the dial field: it takes the digits, '*', '#' and the '+' that a long press on 0
 * types.
 */
final class DialKeyListener extends DialerKeyListener
{
	private static final char[] DIAL_CHARS = "0123456789*#+".toCharArray();

	final DialEditText editText;

	DialKeyListener(DialEditText editText)
	{
		this.editText = editText;
	}

	@Override
	protected char[] getAcceptedChars()
	{
		return DIAL_CHARS;
	}
}
