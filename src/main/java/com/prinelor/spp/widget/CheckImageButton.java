/*
 * An image button that carries a checked flag and shows it only through its drawable state:
 * checked draws as pressed, enabled and selected, unchecked as the empty state, whatever the real
 * touch or focus state is.
 */
package com.prinelor.spp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageButton;

public class CheckImageButton extends ImageButton
{
	 private boolean checked = false;
	 
	 public final boolean getChecked()
	 {
		return this.checked; 
	 }
	 
	 public final void check()
	 {
		this.checked = true;
		this.refreshDrawableState();
	 }
	
	public CheckImageButton(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace)
	{
		return checked? Button.PRESSED_ENABLED_SELECTED_STATE_SET:Button.EMPTY_STATE_SET;
	}
	
	@Override
	public boolean performClick() 
	{
		// The flag is toggled before super.performClick(), so click listeners already read the new
		// value from getChecked().
		this.checked = !this.checked;
		return super.performClick();
	}

}
