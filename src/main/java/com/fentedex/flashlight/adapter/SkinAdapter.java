/*
 * RecyclerView adapter for the skin picker, where each card shows a preview image and a colored
 * label for one skin. Card positions and skin type numbers differ, so two static SparseArrays
 * translate between them, and the two tables must stay inverses of each other. Binding loads the
 * preview with Glide, picks the label from the skin type at that position, and makes a tap log the
 * card's position to Analytics.
 */
package com.fentedex.flashlight.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fentedex.flashlight.util.LogUtils;
import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlightfk.R;

import java.util.HashMap;
import java.util.Map;

public final class SkinAdapter extends RecyclerView.Adapter<SkinAdapter.SkinViewHolder> {

    // Skin types: 0 classic, 1 bat, 2 beacon, 3 city
    public static SparseArray<Integer> positionToSkinType  = new SparseArray<Integer>(){
        {
            // Position 0 shows type 2, position 1 type 0, position 2 type 1 and position 3 type 3,
            // matching the order of skinPreviews.
            put(0, 2);
            put(1, 0);
            put(2, 1);
            put(3, 3);
        }
    };
    /**
     * Inverse of positionToSkinType (for example, type 2 maps to position 0); a change to one
     * table needs the matching change to the other.
     */
    public static SparseArray<Integer>   skinTypeToPosition = new SparseArray<Integer>(){
        {
            put(2, 0);
            put(0, 1);
            put(1, 2);
            put(3, 3);
        }
    };
    private Context           context;

    /**
     * Indexed by position, so the entry order must follow positionToSkinType, and the array length
     * sets the card count.
     */
    private int[]             skinPreviews = {R.drawable.ic_skin_beacon,
                                           R.drawable.ic_skin_black, R.drawable.ic_skin_bat, R.drawable.ic_skin_city};

    public SkinAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return skinPreviews.length;
    }

    @Override
    public void onBindViewHolder(SkinViewHolder holder, int position) {
        try {
            // The modulo keeps the index inside the array. A Glide failure is only logged, so the
            // label below is still set.
            Glide.with(context).load(skinPreviews[(position) % skinPreviews.length]).into(holder.previewImage);
        } catch (Exception e) {
            LogUtils.error(e);
        }
        // The label comes from the skin type, not the position: position 1 maps to type 0 and so
        // gets the classic color and text.
        int type = positionToSkinType.get(position);
        if (type == 0) {
            holder.skinTypeText.setBackgroundResource(R.color.color_skin_classic_bottom);
            holder.skinTypeText.setText(R.string.skin_type_classic);
        } else if (type == 1) {
            holder.skinTypeText.setBackgroundResource(R.color.color_skin_bat_bottom);
            holder.skinTypeText.setText(R.string.skin_type_bat);
        } else if (type == 2) {
            holder.skinTypeText.setBackgroundResource(R.color.color_skin_beacon_bottom);
            holder.skinTypeText.setText(R.string.skin_type_beacon);
        } else if (type == 3) {
            holder.skinTypeText.setBackgroundResource(R.color.color_skin_city_bottom);
            holder.skinTypeText.setText(R.string.skin_type_city);
        }

        // A new listener is set on every bind; it reads the tag at click time, which holds the
        // position from the latest bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> map = new HashMap<String, String>();
                // The logged key is the card position, not the skin type.
                map.put("key", String.valueOf((int) view.getTag()));
                Analytics.logEventForce("SKIN - card - click", map);

            }
        });

        holder.itemView.setTag(position);
    }

    @Override
    public SkinAdapter.SkinViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_skin_preview_item, parent, false);
        return new SkinViewHolder(view);
    }

    /**
     * Looks up the preview image and label once per inflated card so later binds reuse them.
     */
    final class SkinViewHolder extends RecyclerView.ViewHolder {

        ImageView previewImage;
        TextView  skinTypeText;

        public SkinViewHolder(View itemView) {
            super(itemView);
            previewImage = (ImageView) itemView.findViewById(R.id.img);
            skinTypeText = (TextView) itemView.findViewById(R.id.tv_skin_type);
        }
    }

}
