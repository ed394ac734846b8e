/*
 * A ViewPager whose swiping can be turned off. While paging is disabled, both touch handlers
 * return false, so the pager neither intercepts nor consumes touches and leaves them to other
 * views.
 */
package com.fentedex.flashlight.page;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DeactivatedViewPager extends ViewPager {
	private boolean pagingEnabled;

	public DeactivatedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.pagingEnabled = true;
	}

	public DeactivatedViewPager(Context context) {
		super(context);
		this.pagingEnabled = true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (this.pagingEnabled) {
			return super.onInterceptTouchEvent(event);
		}
		// Not intercepting lets child views keep receiving the whole gesture while paging is off.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.pagingEnabled) {
			return super.onTouchEvent(event);
		}
		return false;
	}

	public void setPagingEnabled(boolean enabled) {
		this.pagingEnabled = enabled;
	}
}
