/*
 * Receives the connection broadcasts registered by DeviceListDialog.registerReceivers and mirrors
 * them in that dialog. Every CONNECT_CHANGE_EVT first goes through updateState, and then its
 * status picks a follow-up. Status 2 without reconnect schedules message 9381 on the dialog's
 * handler after 200 ms. Status 4 shows an error dialog plus a failure toast, status 3 plays an
 * alert and toasts the disconnected text, and status 1 or any other value stops after updateState.
 */
package com.prinelor.spp.dialog;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.prinelor.spp.R;
import com.prinelor.spp.packet.ConnectChangeEvent;
import com.prinelor.spp.packet.Logger;
import com.prinelor.spp.service.VoiceChannel;

final class ConnectStatusReceiver extends BroadcastReceiver
{

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("socblue.action.DEV_STATUS_EVT".equals(action))
		{
			// device status events are ignored here
		}	
		else if ("socblue.action.CONNECT_CHANGE_EVT".equals(action))
		{
			Logger.logDebug((new StringBuilder("##############receive intent: ")).append(action).toString());
			ConnectChangeEvent event = ConnectChangeEvent.fromIntent(intent);
			deviceDialog.updateState(event.status);
			if (event.status == 1)
				return;
			if (event.status == 2)
			{
				if (!event.reconnect)
					deviceDialog.handler.sendEmptyMessageDelayed(9381, 200L);
				return;
			}
			if (event.status == 4)
			{
				String msg = null;
				// Result code 5 picks the home_dialog_connect_failure_connected text, and any
				// other result uses home_dialog_connect_failure_invalide.
				if (event.result == 5)
					msg = deviceDialog.getContext().getResources().getString(R.string.home_dialog_connect_failure_connected);
				else
					msg = deviceDialog.getContext().getResources().getString(R.string.home_dialog_connect_failure_invalide);
				Log.i("t1", (new StringBuilder("connectStatus =STATE_FAILURE  ")).append(event.reconnect).toString());
				Context c = deviceDialog.getContext();
				AlertDialog.Builder errorDialog = new AlertDialog.Builder(c);
				errorDialog.setTitle(R.string.error);
				errorDialog.setMessage(msg);
				errorDialog.setPositiveButton(c.getString(R.string.ok), new DismissClickListener(deviceDialog));
				errorDialog.create().show();
				// msg is reused after the alert is built, so the alert shows the result-specific
				// text while the toast shows home_msg_failure.
				msg = deviceDialog.getContext().getResources().getString(R.string.home_msg_failure);
				deviceDialog.showToast(msg);
			} 
			else if (event.status == 3)
			{
				String disMsg = deviceDialog.getContext().getResources().getString(R.string.disconnected);
				VoiceChannel.playAlert(deviceDialog.context, false);
				deviceDialog.showToast(disMsg);
				
			}
			else
			{
				return;
			}
		}
	}

	final DeviceListDialog deviceDialog;

	ConnectStatusReceiver(DeviceListDialog dialog)
	{
		super();
		deviceDialog = dialog;
	}
}
