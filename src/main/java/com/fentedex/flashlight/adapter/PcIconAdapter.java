/*
 * Grid adapter that shows the icons of at most the first eight ConfigItems, each loaded by its
 * name through AppIconCache into a recycled item view.
 */
package com.fentedex.flashlight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fentedex.flashlight.model.ConfigItem;
import com.fentedex.flashlight.util.AppIconCache;
import com.fentedex.flashlight.view.ViewHolder;
import com.fentedex.flashlightfk.R;

import java.util.List;

public final class PcIconAdapter extends BaseAdapter {

	Context                             context;
	List<ConfigItem>                    apps;

	// Shows at most eight icons
	@Override
	public int getCount() {
		// With eleven items this returns 8, so getView is asked only for positions 0 to 7 and the
		// remaining items are never shown.
		return apps.size() > 8 ? 8 : apps.size();
	}

	public PcIconAdapter(Context _context, List<ConfigItem> apps) {
		this.context = _context;
		this.apps = apps;
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.item_pc_icon, null);
		}
		ConfigItem ai = (ConfigItem) getItem(position);
		// The icon is set on every bind, so a recycled view shows the current item's icon.
		AppIconCache.setAppIcon(ai.name, ViewHolder.get(convertView, R.id.icon_img));

		return convertView;
	}

}
