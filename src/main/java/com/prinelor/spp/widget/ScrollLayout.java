/*
 * Lays out each child as one full-width page, side by side. A touch gesture is taken over once it
 * moves past the touch slop, and on release snaps to a page chosen by fling speed or by the
 * nearest page. A Scroller animates each move, and computeScroll applies one step per frame.
 */
package com.prinelor.spp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages its children side by side, one full-width page each. A swipe snaps to the nearest page, or
 * to the next one on a fling, and tells the TabCallback which page is now shown.
 */
public class ScrollLayout extends ViewGroup
{
	/**
	 * Measured in pixels per second, because the velocity is computed over 1000 ms.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	/**
	 * The page last aimed at, which scrollToScreen keeps in the range 0 to childCount-1.
	 */
	private int curScreen = 0;
	private float lastMotionX;
	private int touchSlop;
	private boolean dragging = false;
	private TabCallback scrollListener;

	public ScrollLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setScrollListener(TabCallback listener)
	{
		scrollListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every child is measured to exactly this layout's own size, so each page fills the view.
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
		{
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			// Child i spans x from i*width to (i+1)*width: with a width of 480, page 2 spans 960
			// to 1440.
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// A page chosen before the first layout, or before a size change, is applied here.
		if (changed)
		{
			scroller.forceFinished(true);
			// A page chosen before the first layout, or before a size change, is jumped to here
			// without animation.
			scrollTo(curScreen * width, 0);
		}
	}

	/** Scrolls to the given page; before the first layout only the page is remembered. */
	public void scrollToScreen(int which)
	{
		// Out-of-range pages are clamped. With no children, the min gives -1 and the max turns it
		// into 0.
		curScreen = Math.max(0, Math.min(which, getChildCount() - 1));
		int delta = curScreen * getWidth() - getScrollX();
		// The duration in ms equals the distance in px, so a 480 px move takes 480 ms; when
		// already on the page, delta is 0.
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		invalidate();
	}

	private void snapToScreen(int which)
	{
		scrollToScreen(which);
		if (scrollListener != null)
		{
			// Only snapping tells the listener, so callers of scrollToScreen, such as the home tab
			// listeners, aren't called back.
			scrollListener.onScreenChanged(curScreen);
		}
	}

	@Override
	public void computeScroll()
	{
		// Keeps posting frames until the Scroller is done; each frame moves to its current
		// position.
		if (scroller.computeScrollOffset())
		{
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				lastMotionX = ev.getX();
				// A press during a running animation is intercepted at once, so the user can catch
				// the page mid-scroll.
				dragging = !scroller.isFinished();
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(ev.getX() - lastMotionX) > touchSlop)
				{
					dragging = true;
				}
				break;
			default:
				dragging = false;
				break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent instead of the child.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (velocityTracker == null)
		{
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				scroller.abortAnimation();
				lastMotionX = x;
				break;
			case MotionEvent.ACTION_MOVE:
				// Content follows the finger: a move 30 px to the left scrolls the view 30 px to
				// the right.
				scrollBy((int) (lastMotionX - x), 0);
				lastMotionX = x;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				scrollBy((int) (lastMotionX - x), 0);
				velocityTracker.computeCurrentVelocity(1000);
				int velocityX = (int) velocityTracker.getXVelocity();
				// The floor of 1 avoids dividing by zero before the first layout.
				int width = Math.max(1, getWidth());
				// A positive velocity means the finger moved right, which goes back one page; a
				// negative one goes forward.
				if (velocityX > SNAP_VELOCITY && curScreen > 0)
				{
					snapToScreen(curScreen - 1);
				}
				else if (velocityX < -SNAP_VELOCITY && curScreen < getChildCount() - 1)
				{
					snapToScreen(curScreen + 1);
				}
				else
				{
					// Rounds to the nearest page: with scrollX 700 and width 480, (700+240)/480
					// gives page 1.
					snapToScreen((getScrollX() + width / 2) / width);
				}
				// Recycled and cleared so the next gesture obtains a fresh tracker.
				velocityTracker.recycle();
				velocityTracker = null;
				dragging = false;
				break;
		}
		return true;
	}
}
