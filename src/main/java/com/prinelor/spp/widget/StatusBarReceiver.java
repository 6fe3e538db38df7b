/*
 * Receives the broadcasts registered by StatusBarView and updates that view's widgets. A device
 * status event sets the logo, both SIM signal icons and the battery icon. A time tick refreshes
 * the clock, and the SMS request and reply actions show and start, or hide and stop, the sending
 * animation. It reaches the widgets through the owner's rootView and fields, so the owner must be
 * fully built before any broadcast arrives.
 */
package com.prinelor.spp.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.raldatec.SocBlueService.utils.BatteryUtils;
import com.prinelor.spp.R;
import com.prinelor.spp.packet.PhoneStatusEvent;
import com.prinelor.spp.packet.ConnectStatus;

import java.lang.reflect.Field;

	public class StatusBarReceiver extends BroadcastReceiver
	{
		final StatusBarView owner;
		boolean active = true;

		public StatusBarReceiver(StatusBarView owner)
		{
			this.owner = owner;
		}

		/**
		 * 接到广播
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			// These action strings must match, case included, the ones added to the IntentFilter
			// in StatusBarView.register(); otherwise the broadcast never arrives or falls through
			// every branch.
			if("socblue.action.DEV_STATUS_EVT".equals(action))
			{
				//设备状态
				PhoneStatusEvent evt = PhoneStatusEvent.fromIntent(intent);
				
				ImageView statusBarLogo = (ImageView) this.owner.rootView.findViewById(R.id.statusBarLogo);
				// A callingState of 3 shows the connection logo, double or single by connect
				// status; any other value shows the calling icon.
				if(evt.callingState == 3)
				{
					//logo显示
					statusBarLogo.setImageResource(evt.connectStatus == ConnectStatus.CONNECTED ? R.drawable.toolbar_soc_icon : R.drawable.toolbar_soc_icon_single);
				}
				else
				{
					statusBarLogo.setImageResource(R.drawable.notify_calling);
				}

				//信号强度
				ImageView sim1 = (ImageView) this.owner.rootView.findViewById(R.id.signalSim1);
				// Signal maps to six steps of 20. For example, 65 / 20 = 3 picks signal1_3, or
				// signalr1_3 when roaming; values from 120 up hit default and leave the icon
				// unchanged.
				int level = evt.sim1Ready / 20;
				switch ((byte)(level))
				{
					case 0:
						sim1.setImageResource(evt.sim1Roaming ? R.drawable.signalr1_0 :  R.drawable.signal1_0);
						break;
					case 1:
						sim1.setImageResource(evt.sim1Roaming ? R.drawable.signalr1_1 :  R.drawable.signal1_1);
						break;
					case 2:
						sim1.setImageResource(evt.sim1Roaming ? R.drawable.signalr1_2 :  R.drawable.signal1_2);
						break;
					case 3:
						sim1.setImageResource(evt.sim1Roaming ? R.drawable.signalr1_3 :  R.drawable.signal1_3);
						break;
					case 4:
						sim1.setImageResource(evt.sim1Roaming ? R.drawable.signalr1_4 :  R.drawable.signal1_4);
						break;
					case 5:
						sim1.setImageResource(evt.sim1Roaming ? R.drawable.signalr1_5 :  R.drawable.signal1_5);
						break;
					default:
						break;
				}


				ImageView sim2 = (ImageView) this.owner.rootView.findViewById(R.id.signalSim2);
				// Same mapping for the second SIM, reusing level.
				level = evt.sim2Ready / 20;
				switch ((byte)(level))
				{
					case 0:
						sim2.setImageResource(evt.sim2Roaming ? R.drawable.signalr2_0 :  R.drawable.signal2_0);
						break;
					case 1:
						sim2.setImageResource(evt.sim2Roaming ? R.drawable.signalr2_1 :  R.drawable.signal2_1);
						break;
					case 2:
						sim2.setImageResource(evt.sim2Roaming ? R.drawable.signalr2_2 :  R.drawable.signal2_2);
						break;
					case 3:
						sim2.setImageResource(evt.sim2Roaming ? R.drawable.signalr2_3 :  R.drawable.signal2_3);
						break;
					case 4:
						sim2.setImageResource(evt.sim2Roaming ? R.drawable.signalr2_4 :  R.drawable.signal2_4);
						break;
					case 5:
						sim2.setImageResource(evt.sim2Roaming ? R.drawable.signalr2_5 :  R.drawable.signal2_5);
						break;
					default:
						break;
				}

				//电池状态更新
				String statusBattery = null;
				int battery = evt.battery;
				battery = BatteryUtils.getBatteryLevel(battery);

				// The drawable name is built from status and level: status 2 with a level of 50
				// gives stat_sys_battery_50. Any other status leaves the name null, so getField
				// throws and the catch logs without changing the icon.
				if(evt.batteryStatus == 2)
				{
					statusBattery = "stat_sys_battery_" + battery;
				}
				else if(evt.batteryStatus == 0) //正在充电
				{
					statusBattery = "stat_sys_battery_charge_anim" + battery;
				}
				else if(evt.batteryStatus == 1)
				{
					statusBattery = "stat_sys_battery_charge_animfull";
				}
				try
				{
					Field field = R.drawable.class.getField(statusBattery);
					// The field is static, so the object passed to getInt is ignored; a name with
					// no matching drawable throws NoSuchFieldException into the catch.
					int resId = field.getInt(field.getName());
					this.owner.batteryView.setImageResource(resId);
				} catch(Exception e)
				{
					Log.e("ERROR","PICTURE NOT　FOUND！");
				}
			}
			else if(action.equals(Intent.ACTION_TIME_TICK))
			{
				this.owner.updateTime();
			}
			else if(action.equals("socblue.ACTION.REQUESTID_SMS"))
			{
				// Only a hidden animation is started, so repeated requests while it runs do not
				// restart it.
				if(this.owner.smsAnimation.getVisibility() == View.GONE)
				{
					this.owner.smsAnimation.setVisibility(View.VISIBLE);
					this.owner.smsAnimation.start();
				}

			}
			else if(action.equals("socblue.action.REPLYID_SMS"))
			{
				//短息应答
				this.owner.smsAnimation.setVisibility(View.GONE);
				this.owner.smsAnimation.stop();
			}
		}

	}
