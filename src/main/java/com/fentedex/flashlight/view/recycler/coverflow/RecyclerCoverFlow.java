package com.fentedex.flashlight.view.recycler.coverflow;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal cover flow. The card nearest the centre is the selected one and is shown full size;
 * the others shrink with their distance from the centre. Scrolling settles with a card centred,
 * and side padding lets the first and last cards reach the centre. The listener is told each time
 * another card becomes the centred one, whether by dragging or by smoothScrollToPosition.
 */
public class RecyclerCoverFlow extends RecyclerView {

    private static final float MIN_SCALE = 0.8f;

    private CoverFlowListeners.OnItemSelectedListener onItemSelectedListener;
    private int selectedPos;
    /** False until the side padding fits the cards; cards placed before that are not judged. */
    private boolean paddingReady;

    public RecyclerCoverFlow(Context context) {
        super(context);
        init(context);
    }

    public RecyclerCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setClipToPadding(false);
        new LinearSnapHelper().attachToRecyclerView(this);
    }

    public void setOnItemSelectedListener(CoverFlowListeners.OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() > 0) {
            // Padding of half the free space on each side, so an end card can sit in the centre.
            int childWidth = getLayoutManager().getDecoratedMeasuredWidth(getChildAt(0));
            int padding = Math.max(0, (getWidth() - childWidth) / 2);
            if (padding != getPaddingLeft() || padding != getPaddingRight()) {
                paddingReady = false;
                setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
                // The cards were placed for the old padding. A layout asked for from inside
                // onLayout is dropped, so the new one is posted; it puts the selected card at the
                // start of the padded space, which is the centre.
                post(new Runnable() {
                    @Override
                    public void run() {
                        scrollToPosition(selectedPos);
                    }
                });
                return;
            }
            paddingReady = true;
        }
        updateCards();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        updateCards();
    }

    /**
     * Scales each card by its distance from the centre and reports a new centred card.
     */
    private void updateCards() {
        if (!paddingReady) {
            return;
        }
        float center = getWidth() / 2f;
        float closest = Float.MAX_VALUE;
        int centred = NO_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childCenter = (child.getLeft() + child.getRight()) / 2f;
            float distance = Math.abs(childCenter - center);
            float fraction = Math.min(1f, distance / Math.max(1, child.getWidth()));
            float scale = 1f - (1f - MIN_SCALE) * fraction;
            child.setScaleX(scale);
            child.setScaleY(scale);
            if (distance < closest) {
                closest = distance;
                centred = getChildAdapterPosition(child);
            }
        }
        if (centred != NO_POSITION && centred != selectedPos) {
            selectedPos = centred;
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(centred);
            }
        }
    }
}
