package com.fentedex.flashlight.view.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.fentedex.flashlight.view.spinnerwheel.adapter.WheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Snapping wheel of items laid along one axis, the current item in the middle. Dragging moves the
 * items, a fling carries on and then settles on the nearest item, and a tap on an item brings it
 * to the middle. Change listeners hear each new current item, scroll listeners the start of a
 * user scroll and its end once settled. Subclasses give the axis.
 */
public abstract class AbstractWheel extends View {

    /**
     * Wheel speed of each item: blink speeds 3 to 1, then 0 (steady light, the start item 3), then
     * SOS. The flashlight speed is the wheel speed times 3; a negative speed means SOS.
     */
    public static final int[] SPEEDS = {3, 2, 1, 0, -1};

    private static final int MODE_IDLE = 0;
    private static final int MODE_FLING = 1;
    private static final int MODE_SNAP = 2;

    private WheelTextAdapter viewAdapter;
    private View[] itemViews = new View[0];
    /** Parent for inflating item layouts; never attached. */
    private final LinearLayout itemsParent;
    private final List<WheelChangeListener> changingListeners = new ArrayList<WheelChangeListener>();
    private final List<WheelScrollListener> scrollingListeners = new ArrayList<WheelScrollListener>();
    private final Scroller scroller;
    private final int touchSlop;
    private VelocityTracker velocityTracker;
    private int currentItem;
    /** Pixels the items are moved past the current item, towards the next one when positive. */
    private int offset;
    private int scrollMode = MODE_IDLE;
    private boolean dragging;
    private float downPosition;
    private float lastPosition;

    public AbstractWheel(Context context) {
        this(context, null);
    }

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsParent = new LinearLayout(context);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Index of the item with this wheel speed. A negative speed is SOS, and a speed above the
     * fastest item goes to the fastest.
     */
    public static int speed2index(int speed) {
        for (int i = 0; i < SPEEDS.length; i++) {
            if (SPEEDS[i] == speed) {
                return i;
            }
        }
        return speed < 0 ? SPEEDS.length - 1 : 0;
    }

    /**
     * Wheel speed of the current item; speed2index gives the item back.
     */
    public int getCurrentSpeed() {
        return SPEEDS[currentItem];
    }

    public void setViewAdapter(WheelTextAdapter adapter) {
        this.viewAdapter = adapter;
        itemViews = new View[adapter.getItemsCount()];
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Jumps to the item without scrolling; a different item is reported to the change listeners.
     */
    public void setCurrentItem(int index) {
        scroller.forceFinished(true);
        scrollMode = MODE_IDLE;
        offset = 0;
        int count = getItemsCount();
        if (count > 0) {
            setCurrent(Math.max(0, Math.min(count - 1, index)));
        }
        invalidate();
    }

    public void addChangingListener(WheelChangeListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(WheelChangeListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(WheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(WheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    /** Size of one item along the axis. */
    protected abstract int getItemDimension();

    /** Size of the wheel along the axis. */
    protected abstract int getBaseDimension();

    /** Position of the event along the axis. */
    protected abstract float getMotionPosition(MotionEvent event);

    /** Velocity along the axis. */
    protected abstract float getVelocity(VelocityTracker tracker);

    /** Lays the item view out in one item's space starting at start along the axis, and draws it. */
    protected abstract void drawItem(Canvas canvas, View item, float start);

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private void setCurrent(int index) {
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (WheelChangeListener listener : new ArrayList<WheelChangeListener>(changingListeners)) {
                listener.onChanged(this, old, index);
            }
        }
    }

    /** Scroll position in pixels from the first item. */
    private int getScrollPosition() {
        return currentItem * getItemDimension() + offset;
    }

    private void setScrollPosition(int position) {
        int dimension = Math.max(1, getItemDimension());
        int max = (getItemsCount() - 1) * dimension;
        position = Math.max(0, Math.min(max, position));
        int item = Math.round((float) position / dimension);
        offset = position - item * dimension;
        setCurrent(item);
        invalidate();
    }

    private void notifyScrollingStarted() {
        for (WheelScrollListener listener : new ArrayList<WheelScrollListener>(scrollingListeners)) {
            listener.onScrollingStarted(this);
        }
    }

    private void notifyScrollingFinished() {
        for (WheelScrollListener listener : new ArrayList<WheelScrollListener>(scrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float position = getMotionPosition(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The wheel keeps the gesture, so an enclosing drawer does not take it.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                scroller.forceFinished(true);
                dragging = scrollMode != MODE_IDLE;
                scrollMode = MODE_IDLE;
                downPosition = position;
                lastPosition = position;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(position - downPosition) > touchSlop) {
                    dragging = true;
                    notifyScrollingStarted();
                }
                if (dragging) {
                    // Finger moving towards the start brings the next items in.
                    int moved = (int) (lastPosition - position);
                    setScrollPosition(getScrollPosition() + moved);
                    lastPosition -= moved;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int start = getScrollPosition();
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    int max = (getItemsCount() - 1) * getItemDimension();
                    scroller.fling(start, 0, (int) -getVelocity(velocityTracker), 0, 0, max, 0, 0);
                    scrollMode = MODE_FLING;
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A tap brings the tapped item to the middle.
                    int steps = Math.round((position - getBaseDimension() / 2f) / getItemDimension());
                    int target = Math.max(0, Math.min(getItemsCount() - 1, currentItem + steps));
                    notifyScrollingStarted();
                    scroller.startScroll(start, 0, target * getItemDimension() - start, 0, 300);
                    scrollMode = MODE_SNAP;
                }
                if (scrollMode != MODE_IDLE) {
                    removeCallbacks(scrollStep);
                    postOnAnimation(scrollStep);
                }
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * One frame of a fling or snap, run on each animation frame until the wheel has settled.
     */
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (scrollMode == MODE_IDLE) {
                return;
            }
            if (scroller.computeScrollOffset()) {
                setScrollPosition(scroller.getCurrX());
                postOnAnimation(this);
            } else if (scrollMode == MODE_FLING) {
                // The fling has stopped between items: settle on the nearest one.
                scroller.startScroll(getScrollPosition(), 0, -offset, 0, 200);
                scrollMode = MODE_SNAP;
                postOnAnimation(this);
            } else {
                scrollMode = MODE_IDLE;
                notifyScrollingFinished();
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int dimension = getItemDimension();
        if (dimension <= 0) {
            return;
        }
        float middleStart = (getBaseDimension() - dimension) / 2f;
        for (int i = 0; i < itemViews.length; i++) {
            float start = middleStart + (i - currentItem) * dimension - offset;
            if (start + dimension > 0 && start < getBaseDimension()) {
                itemViews[i] = viewAdapter.getItem(i, itemViews[i], itemsParent);
                drawItem(canvas, itemViews[i], start);
            }
        }
    }
}
