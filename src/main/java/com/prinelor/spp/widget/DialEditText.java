/*
 * A phone-number text field whose keys go through a DialKeyListener bound to this field, with
 * long-click off and the context menu cleared, so no text menu appears.
 */
package com.prinelor.spp.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.widget.EditText;

public class DialEditText extends EditText
{

	public DialEditText(Context context)
	{
		this(context,null);
	}

	public DialEditText(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	
        this.setInputType(InputType.TYPE_CLASS_PHONE);
        this.setLongClickable(false);
        this.setKeyListener(new DialKeyListener(this));
        
	}

	@Override
	protected void onCreateContextMenu(ContextMenu menu) 
	{
		menu.clear();
	}
}
