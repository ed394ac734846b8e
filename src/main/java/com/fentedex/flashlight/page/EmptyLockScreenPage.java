/*
 * A FrameLayout that inflates layout_empty_page into itself from every constructor, giving a page
 * that is only static layout with no behaviour of its own.
 */
package com.fentedex.flashlight.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.fentedex.flashlightfk.R;

public class EmptyLockScreenPage extends FrameLayout {

	public EmptyLockScreenPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public EmptyLockScreenPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public EmptyLockScreenPage(Context context) {
		super(context);
		initView();
	}
	
	private void initView() {
		// attachToRoot set to true makes the inflated views direct children of this frame.
		LayoutInflater.from(getContext()).inflate(R.layout.layout_empty_page, this, true);
	}
}
