/*
 * Draws the message-sending icon at an offset that moves it upward, with start() and stop()
 * keeping at most one MmsAnimationTask referenced at a time. loadIcon() must run before anything
 * shows, since onDraw skips drawing while the bitmap is null. nextFrame() advances the offset that
 * onDraw reads. stop() cancels the task and clears it, so the next start() launches a new one.
 */
package com.prinelor.spp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.prinelor.spp.R;

public class MmsSendingAnimation extends View   
{
	
	private int frameWidth = 200;
	private int frameHeight = 200;
	
	private int iconWidth, iconHeight; //图标的大小
	
	private int iconResId;  
	private Bitmap bitmap = null;  
	
	float offsetX = 0, offsetY = 0; //源图位移X和Y轴坐标  
	
	private int frameCount = 3;
	
	//sms动画进程
	MmsAnimationTask task = null;
	
	//是否停止
	boolean stopped = true;
	
	private Context context;
	
	public MmsSendingAnimation(Context context)
	{
		super(context);
		this.context = context;
		task = new MmsAnimationTask(this);
	}
	
	/**
	 * Unlike the one-argument constructor, this leaves task null; start() creates it when needed.
	 */
	public MmsSendingAnimation(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	//推进一帧：Y轴上移2，低于-36时归零
	static void nextFrame(MmsSendingAnimation animation)
	{
		// Y walks 0, -2, ... -36, then -38 falls below the limit and resets to 0, so one cycle has
		// 19 positions; X stays pinned at 0.
		animation.offsetX = 0;
		animation.offsetY -= 2;
		if(animation.offsetY < -36)
		{
			animation.offsetY = 0;
		}
	}

	public final void setSize()
	{
		this.frameWidth = 36;
		this.frameHeight = 30;
	}
	
	public final void loadIcon()
	{
		this.iconResId = R.drawable.mms_sending;
		this.bitmap = BitmapFactory.decodeResource(this.context.getResources(), iconResId);
		this.iconWidth = this.bitmap.getWidth();
		this.iconHeight = this.bitmap.getHeight();
	}
	
	public final void start()
	{
		// stop() always leaves task null, so every start() cancels any running task and launches a
		// fresh one, which must already see stopped false.
		this.stop();
		stopped = false;
		if(this.task == null)
		{
			this.task = new MmsAnimationTask(this);
			task.execute();
		}
	}
	
	public final void stop()
	{
		if(this.task != null)
		{
			this.task.cancel(true);
			this.task = null;
		}
		
		stopped = true;
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
    {  
        super.onDraw(canvas);             

		if(bitmap != null)
		{
			//按当前位移绘制图标
			canvas.drawBitmap(this.bitmap, this.offsetX, this.offsetY, null);
		}
    }
}
