/*
 * A title-bar view that inflates the title_bar layout and exposes its clock, battery icon and
 * SMS-sending animation to StatusBarReceiver. register() must be called before anything updates.
 * It attaches the receiver for the device-status, time-tick and SMS actions, sends the intent from
 * ServiceStatusCommand.buildIntent() and shows the current time. unregister() detaches that
 * receiver and needs a prior register().
 */
package com.prinelor.spp.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinelor.spp.R;
import com.prinelor.spp.packet.ServiceStatusCommand;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Date;

//状态栏
public class StatusBarView extends FrameLayout
{
	
	  //\u2460图\u7247\u5BBD\u5EA6
	  private final int iconWidth = 38;
	  
	  //\u2461\u56FE\u7247\u7684\u9AD8\u5EA6
	  private final int iconHeight = 19;
	  
	  int signalLevel = 0 ; //信号量
	  byte batteryMode = 2;		//电池状态
	  int batteryLevel = 0;
	  
	  TextView timeView = null;		//显示系统时间
	  ImageView batteryView; 		//显示电池
	  MmsSendingAnimation smsAnimation; //发送短信
	  View rootView; 				  //用于查找标题栏中的控件
	  
	  Bitmap[][] frames; //各种图片组成的数组
	  Context context;
	  
	  Thread thread = null;
	  
	  boolean running = false;

	  BroadcastReceiver receiver;
	  
	  public StatusBarView(Context context, AttributeSet attrs)
	  {
		  super(context, attrs);
		  int dims[] = new int[2];
		  //帧动画图片，一共多少组图片，每组图片分别是几帧
		  dims[0] = 2; //一共几组图片
		  dims[1] = 20; //每组图片有几帧
		  // Array.newInstance with dims {2, 20} builds a Bitmap[2][20] whose entries all start
		  // null.
		  this.frames = (Bitmap[][]) Array.newInstance(Bitmap.class, dims);
		  
		  View layout = LayoutInflater.from(context).inflate(R.layout.title_bar,null);
		
		  addView(layout);
		
		  // Kept so the receiver can look up the logo and signal views by id.
		  this.rootView = layout;
		  
		  this.context = context;
		  
		  //加载系统时间
		  this.timeView = (TextView) layout.findViewById(R.id.system_time);
		  
		  //加载短信发送动画
		  this.smsAnimation = (MmsSendingAnimation) layout.findViewById(R.id.mms_sending);
		  // The mms_sending view in the layout must be a MmsSendingAnimation; its icon is decoded
		  // here so onDraw has a bitmap once the animation is shown.
		  this.smsAnimation.loadIcon();
		  this.smsAnimation.setSize();
		  
		  //加载电池状态
		  this.batteryView =  (ImageView)layout.findViewById(R.id.battery);
	  }
	  
	  final void updateTime()
	  {
		  // Gives 24-hour hours and minutes, e.g. 14:05; called once in register() and then on
		  // each minute tick.
		  SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		  Date date = new Date(System.currentTimeMillis());
		  this.timeView.setText(format.format(date));
	  }
	  
	  public final void register()
	  {
		  //注册广播
		  IntentFilter localIntentFilter = new IntentFilter();
		  localIntentFilter.addAction("socblue.action.DEV_STATUS_EVT"); //设备状态
		  localIntentFilter.addAction(Intent.ACTION_TIME_TICK);				   //时间
		  localIntentFilter.addAction("socblue.ACTION.REQUESTID_SMS"); 		   //发送消息Action
		  localIntentFilter.addAction("socblue.action.REPLYID_SMS");			   //短信应答
		  this.receiver = new StatusBarReceiver(this);
		  // The receiver is registered before the first updateTime(), and that call shows the
		  // clock at once instead of waiting up to a minute for the first ACTION_TIME_TICK.
		  this.context.registerReceiver(this.receiver, localIntentFilter);
		  
		  this.context.sendBroadcast(ServiceStatusCommand.buildIntent());
		  this.updateTime();
	  }
	  
	  public final void unregister()
	  {
		  // Throws IllegalArgumentException if this receiver is not currently registered, for
		  // example on a second call with no register() in between.
		  this.context.unregisterReceiver(receiver);
	  }
	  
}
