package com.fentedex.flashlight.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.fentedex.flashlightfk.R;

/**
 * Row container whose content (layout_content) can be dragged to the left to uncover the action
 * (layout_action) lying under its right end. A plain tap still reaches the content. Released past
 * half of the action's width, the row stays open; otherwise it slides back.
 */
public class SwipeLayout extends FrameLayout {

    private View contentView;
    private View actionView;
    private final int touchSlop;
    private float downX;
    private float downY;
    private float startTranslation;
    private boolean dragging;

    public SwipeLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = findViewById(R.id.layout_content);
        actionView = findViewById(R.id.layout_action);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && isHorizontalDrag(ev)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && isHorizontalDrag(ev)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging && contentView != null) {
                    float t = startTranslation + ev.getX() - downX;
                    contentView.setTranslationX(Math.max(-actionWidth(), Math.min(0, t)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && contentView != null) {
                    boolean open = -contentView.getTranslationX() > actionWidth() / 2f;
                    contentView.animate().translationX(open ? -actionWidth() : 0).setDuration(150).start();
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void startDrag(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        startTranslation = contentView != null ? contentView.getTranslationX() : 0;
        dragging = false;
    }

    private boolean isHorizontalDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }

    private int actionWidth() {
        return actionView != null ? actionView.getWidth() : 0;
    }
}
