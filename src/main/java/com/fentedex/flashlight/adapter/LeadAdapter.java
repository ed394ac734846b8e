/*
 * Grid adapter for cross-promotion tiles, each tied to one AppRecommendation. When the constructor
 * gets an empty list, it appends four built-in entries to that same list. getView labels each tile
 * by its package name with a fixed string and icon. A tap hands the item to the matching lead
 * activity through that activity's static setAdData before starting it, and the tile's position
 * reaches the click listener through the view tag.
 */
package com.fentedex.flashlight.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.ads.core.AppRecommendation;
import com.fentedex.flashlight.activity.NMLeadActivity;
import com.fentedex.flashlight.activity.PBLeadActivity;
import com.fentedex.flashlight.activity.PCLeadActivity;
import com.fentedex.flashlight.activity.PSLeadActivity;
import com.fentedex.flashlight.callflash.LeadActivityLauncher;
import com.fentedex.flashlight.callflash.StatsHelper;
import com.fentedex.flashlight.view.ViewHolder;
import com.fentedex.flashlightfk.R;

import java.util.ArrayList;
import java.util.List;

public final class LeadAdapter extends BaseAdapter {

    /**
     * Used both to inflate tiles and to start the PS and NM lead activities directly.
     */
    Context                  context;
    /**
     * The caller's own list, not a copy; the constructor may add to it, so the caller sees the
     * defaults too.
     */
    private List<AppRecommendation> items;


	/**
	 * Filled only when the constructor receives an empty list.
	 */
	private List<AppRecommendation> defaultItems = new ArrayList<AppRecommendation>();
	
	 private boolean usingDefaults;
    
    @Override
    public int getCount() {
        return items.size();
    }

    public LeadAdapter(Context _context, List<AppRecommendation> items) {
        this.context = _context;
        this.items = items;
        
        // Without data, fall back to the built-in list of promoted apps
        if(items.size()==0){
			usingDefaults = true;
			AppRecommendation app_ps = new AppRecommendation();
			app_ps.packageName = "com.lm.powersecurity";
			// Every default builds its market URL with source type 4.
			app_ps.url = StatsHelper.getMarketUrl("com.lm.powersecurity", StatsHelper.getSourceType(4));
			
			AppRecommendation app_pb = new AppRecommendation();
			app_pb.packageName = "com.fentedex.battery";
			app_pb.url = StatsHelper.getMarketUrl("com.fentedex.battery", StatsHelper.getSourceType(4));
			
			AppRecommendation app_nm = new AppRecommendation();
			app_nm.packageName = "com.fentedex.netmaster";
			app_nm.url = StatsHelper.getMarketUrl("com.fentedex.netmaster", StatsHelper.getSourceType(4));
			
			AppRecommendation app_pc = new AppRecommendation();
			app_pc.packageName = "com.fentedex.powerclean";
			app_pc.url = StatsHelper.getMarketUrl("com.fentedex.powerclean", StatsHelper.getSourceType(4));
			
			// Tiles appear in the order powerclean, battery, powersecurity, netmaster, whatever
			// order the entries were built in.
			defaultItems.add(app_pc);
			defaultItems.add(app_pb);
			defaultItems.add(app_ps);
			defaultItems.add(app_nm);
			// Adds to the list passed in, so that list must be modifiable; an unmodifiable list
			// would throw UnsupportedOperationException here.
			items.addAll(defaultItems);
		}
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.lead_item_gridview, null);
            LinearLayout layout = ViewHolder.get(convertView, R.id.layout_item);
            // The listener is attached only when a tile is first inflated. Because it reads the
            // position from the tag at click time, a recycled tile opens whatever item it
            // currently shows.
            layout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    int pos = (Integer) view.getTag();
                    AppRecommendation item = (AppRecommendation) getItem(pos);
                    // Each known package stores the item through the target's static setAdData
                    // before launching, so the lead screen can read it when it starts; any other
                    // package does nothing.
                    switch (item.packageName) {
                    case "com.fentedex.powerclean":
                        PCLeadActivity.setAdData(item);
                        LeadActivityLauncher.startPcAdDataActivity();
                        break;
                    case "com.fentedex.battery":
                        PBLeadActivity.setAdData(item);
                        LeadActivityLauncher.startPbAdDataActivity();

                        break;
                    case "com.lm.powersecurity":
                        PSLeadActivity.setAdData(item);
                        // These two screens are started from the adapter's context, while
                        // powerclean and battery go through LeadActivityLauncher.
                        Intent psIntent = new Intent(context, PSLeadActivity.class);
                        context.startActivity(psIntent);
                        break;
                    case "com.fentedex.netmaster":
                        NMLeadActivity.setAdData(item);
                        Intent nmIntent = new Intent(context, NMLeadActivity.class);
                        context.startActivity(nmIntent);
                        break;
                    default:
                        break;
                    }
                }
            });
        }

        AppRecommendation item = (AppRecommendation) getItem(position);
        // Matches the same four package strings as the click handler, each with its own label
        // string and icon background.
        switch (item.packageName) {
        case "com.fentedex.powerclean":
            TextView name_pc = ViewHolder.get(convertView, R.id.app_name);
            name_pc.setText(R.string.junk_clean);
            ((ImageView) ViewHolder.get(convertView, R.id.icon_image)).setBackgroundResource(R.drawable.lead_pc);
            break;
        case "com.fentedex.battery":
            TextView name_pb = ViewHolder.get(convertView, R.id.app_name);
            name_pb.setText(R.string.power_saver);
            ((ImageView) ViewHolder.get(convertView, R.id.icon_image)).setBackgroundResource(R.drawable.lead_pb);

            break;
        case "com.lm.powersecurity":
            TextView name_ps = ViewHolder.get(convertView, R.id.app_name);
            name_ps.setText(R.string.security_scan);
            ((ImageView) ViewHolder.get(convertView, R.id.icon_image)).setBackgroundResource(R.drawable.lead_ps);
            break;
        case "com.fentedex.netmaster":
            TextView name_nm = ViewHolder.get(convertView, R.id.app_name);
            name_nm.setText(R.string.wifi_boost);
            ((ImageView) ViewHolder.get(convertView, R.id.icon_image)).setBackgroundResource(R.drawable.lead_nm);
            break;
        default:
            break;
        }
        LinearLayout layout = ViewHolder.get(convertView, R.id.layout_item);
        // Stores the current position for the click listener; this runs on every bind, including
        // for reused tiles.
        layout.setTag(position);
        return convertView;
    }

}
