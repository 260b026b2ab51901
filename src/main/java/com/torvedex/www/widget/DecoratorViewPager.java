/*
 * Keeps sideways swipes for the pager when it sits inside a vertical list. On down it claims the
 * touch from its parent. On each move it keeps the claim only while the sideways distance is at
 * least the vertical one. On up or cancel it hands control back.
 */
package com.torvedex.www.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager for a list header: while a drag is more horizontal than vertical the parent list
 * may not take the touch away.
 */
public class DecoratorViewPager extends ViewPager {

	private float downX;

	private float downY;

	public DecoratorViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			float dy = Math.abs(ev.getY() - downY);
			// Distances are measured from the down point, not the last move. A drag 30 px right
			// and 40 px down gives the touch back to the parent, and a tie keeps it here.
			getParent().requestDisallowInterceptTouchEvent(dx >= dy);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

}
