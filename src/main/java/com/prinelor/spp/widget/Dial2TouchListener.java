/*
 * Works as the second call button's counterpart of the SIM 1 listener. On release with SIM 2
 * enabled, it shows the button's normal image, sets simChoice to 2 and dials.
 */
package com.prinelor.spp.widget;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.prinelor.spp.R;
import com.prinelor.spp.packet.DeviceStateManager;

final class Dial2TouchListener implements android.view.View.OnTouchListener {

    Dial2TouchListener(TabCallView tabcallview)
    {
        dialer = tabcallview;
    }

    final TabCallView dialer;

    public boolean onTouch(View view, MotionEvent motionevent)
    {
        boolean handled = false;
        // Only ACTION_UP with SIM 2 enabled dials; other touches are not consumed.
        if(DeviceStateManager.peekInstance().isSimEnabled((byte)2) && motionevent.getAction() == MotionEvent.ACTION_UP)
        {
        	dialer.dial2Button.setImageResource(R.drawable.keypad_call_sim2_normal);
    	    dialer.simChoice = 2;
    	    Log.i("t3","call sim2");
    	    dialer.dial(dialer.simChoice);
    	    handled = true;
        }
    	// Returning false for any other touch lets the button handle it itself, e.g. its pressed
    	// state on touch down.
    	return handled;
    }
}
