/*
 * Drives the dial screen from broadcast actions. Call-end and end-reply actions close the screen.
 * A status event is copied from the intent extras into a CallStatusEvent and passed to
 * updateLabelText. Entering the call routes volume keys to the call stream and enables the in-call
 * controls. A disconnect ends the call and closes the screen. A make-call reply either reports an
 * error or turns on hands-free.
 */
package com.prinelor.spp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;

import com.prinelor.spp.packet.CallStatusEvent;
import com.prinelor.spp.packet.ConnectChangeEvent;
import com.prinelor.spp.packet.ConnectStatus;
import com.prinelor.spp.packet.MakeCallEvt;
import com.prinelor.spp.packet.Logger;
import com.prinelor.spp.packet.EndCallCommand;

final class DialCallReceiver extends BroadcastReceiver {
    final DialCallActivity activity;

    private DialCallReceiver(DialCallActivity activity) {
        this.activity = activity;
    }

    DialCallReceiver(DialCallActivity activity, byte ignored) {
        this(activity);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // Both the remote call-end notice and the reply to an end-call request finish the
        // activity.
        if ("socblue.action.NOTIFY_RECEIVE_CALL_END".equals(action) ||
                "socblue.action.REPLYID_END_CALL".equals(action)) {
            activity.finish();
        }else if("socblue.action.CALLING_STATUS_EVT".equals(action)){
            // Each field comes from a fixed extras key. Bundle.getByte, getLong and getBoolean
            // return 0 or false when a key is missing, so an absent state reads as 0.
            CallStatusEvent statusEvt = new CallStatusEvent();
            Bundle extras = intent.getExtras();
            statusEvt.type = extras.getByte("state");
            statusEvt.timestamp = extras.getLong("startTick");
            statusEvt.number = extras.getString("dstNumber");
            statusEvt.simId = extras.getByte("idSim");
            statusEvt.outgoing = extras.getBoolean("isOutGoing");
            DialCallActivity.updateLabelText(activity, statusEvt);
        }else if("socblue.action.ENTRY_IN_CALL_EVENT".equals(action)){
            // From here on the hardware volume keys change the voice-call volume instead of the
            // ringer or media volume.
            activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            DialCallActivity.calling();
            activity.receiveButton.setVisibility(View.GONE);
            // The toolbar is always made clickable, while the mute, hands-free, show/hide and
            // hands-free toggle controls follow the shared buttonsEnabled flag.
            activity.findViewById(R.id.dial_toolbar).setClickable(true);
            activity.findViewById(R.id.dial_mute_button).setClickable(DialCallActivity.buttonsEnabled);
            activity.findViewById(R.id.dial_handsfree_button).setClickable(DialCallActivity.buttonsEnabled);

            activity.findViewById(R.id.dial_showhide_button).setClickable(DialCallActivity.buttonsEnabled);
            activity.findViewById(R.id.dial_payqi_handfree_button).setClickable(DialCallActivity.buttonsEnabled);
            activity.handsFreePayQiToggle.setClickable(DialCallActivity.buttonsEnabled);
        }else if("socblue.action.CONNECT_CHANGE_EVT".equals(action)){
            ConnectChangeEvent cce = ConnectChangeEvent.fromIntent(intent);
            // Only DISCONNECTED ends the call and closes the screen. Other statuses are ignored.
            if(cce.status == ConnectStatus.DISCONNECTED){
                Logger.logDebug("   Soc msg, exit dial");
                activity.sendBroadcast(EndCallCommand.buildIntent());
                activity.finish();
            }
        }else if("socblue.action.REPLYID_MAKE_CALL".equals(action)){
            // A status above 2 counts as a failure. For example, status 3 calls makeCallError(3),
            // while 0, 1 or 2 turn on hands-free. The intent is parsed again for the error call.
            if(MakeCallEvt.parseIntent(intent).status > 2){
                activity.makeCallError(MakeCallEvt.parseIntent(intent).status);
            }else{
                activity.activatePayQiHandFree();
            }
        }
    }

}
