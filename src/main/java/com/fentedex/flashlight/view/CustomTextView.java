/*
 * TextView subclass that only stores the Context passed to each constructor through init, leaving
 * text handling as in TextView.
 */
package com.fentedex.flashlight.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {

    private Typeface typeface = null;
    private Context context;


    public CustomTextView(Context context) {
        super(context);
        init(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Called from all three constructors.
     */
    public void init(Context context) {
        this.context = context;
    }


}
