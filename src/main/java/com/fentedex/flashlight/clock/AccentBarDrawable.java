/*
 * Paints a 5 dp accent bar along the bottom of the drawable's bounds, centred and inset by one
 * sixth of the width on each side; alpha and colour filter calls have no effect.
 */
package com.fentedex.flashlight.clock;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.util.DisplayUtils;
import com.fentedex.flashlightfk.R;

public final class AccentBarDrawable extends Drawable {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    public final void draw(Canvas canvas) {
        // The bar uses only width and height, not left and top, so it is placed from a 0,0 origin.
        // For example, a width of 600 gives a bar from x 100 to 500.
        Rect rect = getBounds();
        paint.setColor(ApplicationEx.getInstance().getResources().getColor(R.color.color_FFFFB400));
        int height = DisplayUtils.dp2Px(5);
        canvas.drawRect(rect.width() / 6, rect.height() - height, rect.width() - rect.width() / 6, rect.height(), paint);
    }

    @Override
    public final void setAlpha(int alpha) {

    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public final int getOpacity() {
        return 0;
    }
}
