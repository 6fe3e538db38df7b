/*
 * Dials through SIM 1 when the SIM 1 call button is released. It first stores simChoice on the
 * dialer and then passes it to dial.
 */
package com.prinelor.spp.widget;

import android.view.MotionEvent;
import android.view.View;

import com.prinelor.spp.R;
import com.prinelor.spp.packet.DeviceStateManager;

final class Dial1TouchListener implements android.view.View.OnTouchListener {

    Dial1TouchListener(TabCallView tabcallview)
    {
        dialer = tabcallview;
    }
    final TabCallView dialer;


    public boolean onTouch(View view, MotionEvent motionevent)
    {
        boolean handled = false;
        // Acts only on ACTION_UP and only when SIM 1 is enabled; all other touches fall
        // through.
        if(DeviceStateManager.peekInstance().isSimEnabled((byte)1) && motionevent.getAction() == MotionEvent.ACTION_UP)
        {
        	dialer.dial1Button.setImageResource(R.drawable.keypad_call_sim1_normal);
    	    dialer.simChoice = 1;
    	    dialer.dial(dialer.simChoice);
            handled = true;
        }
        // Returning false for any other touch, including down and move events, leaves them to the
        // button's default handling.
        return handled;
    }
}
