package com.fentedex.flashlight.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Grid cell whose height always equals its width.
 */
public class VaultSquareGridLayout extends RelativeLayout {

    public VaultSquareGridLayout(Context context) {
        super(context);
    }

    public VaultSquareGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
