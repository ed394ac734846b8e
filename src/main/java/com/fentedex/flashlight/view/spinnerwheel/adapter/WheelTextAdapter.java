package com.fentedex.flashlight.view.spinnerwheel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.flashlight.view.spinnerwheel.AbstractWheel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Text items of the speed wheel, one per entry of AbstractWheel.SPEEDS: the speed as a number, or
 * "SOS" for a negative speed. The selected item is fully opaque and, with setSizeCanChanged(true),
 * drawn larger; the others are dimmed.
 */
public class WheelTextAdapter {

    private static final float SELECTED_SCALE = 1.4f;

    private final Context context;
    /** Item layout holding a TextView, or 0 for a plain centred TextView. */
    private final int itemResource;
    private final List<String> items = new ArrayList<String>();
    private final Map<String, Integer> queryMap = new HashMap<String, Integer>();
    private boolean sizeCanChanged;
    private String currentSelect;
    private float baseTextSize = -1;

    public WheelTextAdapter(Context context) {
        this(context, 0);
    }

    public WheelTextAdapter(Context context, int itemResource) {
        this.context = context;
        this.itemResource = itemResource;
        for (int i = 0; i < AbstractWheel.SPEEDS.length; i++) {
            int speed = AbstractWheel.SPEEDS[i];
            String text = speed < 0 ? "SOS" : String.valueOf(speed);
            items.add(text);
            queryMap.put(text, i);
        }
    }

    public int getItemsCount() {
        return items.size();
    }

    public CharSequence getItemText(int index) {
        return items.get(index);
    }

    /**
     * Item text to index.
     */
    public Map<String, Integer> getQueryMap() {
        return queryMap;
    }

    public void setSizeCanChanged(boolean sizeCanChanged) {
        this.sizeCanChanged = sizeCanChanged;
    }

    /**
     * The item text to show as selected.
     */
    public void setCurrentSelect(String text) {
        this.currentSelect = text;
    }

    /**
     * The view for item index, reusing convertView when given, styled for its selected state.
     */
    public View getItem(int index, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            if (itemResource != 0) {
                view = LayoutInflater.from(context).inflate(itemResource, parent, false);
            } else {
                TextView textView = new TextView(context);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                // TextView reads its LayoutParams when its text changes after a layout.
                textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                view = textView;
            }
        }
        TextView textView = findTextView(view);
        if (textView != null) {
            if (baseTextSize < 0) {
                baseTextSize = textView.getTextSize();
            }
            String text = items.get(index);
            boolean selected = text.equals(currentSelect);
            textView.setText(text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    selected && sizeCanChanged ? baseTextSize * SELECTED_SCALE : baseTextSize);
            view.setAlpha(selected ? 1f : 0.5f);
        }
        return view;
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
