/*
 * List adapter that shows, for each SizedName, the app's icon, its label looked up from the
 * package name, and its size as a rounded percentage of the currently available memory, drawn both
 * as a progress bar and as text. Rows are recycled through convertView, and every field is set
 * again on each bind, so a reused row doesn't keep the previous app's data.
 */
package com.fentedex.flashlight.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.flashlight.model.SizedName;
import com.fentedex.flashlight.util.AppManagerUtil;
import com.fentedex.flashlight.util.AppNavigator;
import com.fentedex.flashlight.view.BatteryProgressBar;
import com.fentedex.flashlightfk.R;

import java.util.List;

public final class BatteryAppAdapter extends BaseAdapter {

    private Context          context;
    private List<SizedName> apps;
    /**
     * Loads icons by package name for each row; created once per adapter from the given context.
     */
    private AppManagerUtil appIconLoader;


    public BatteryAppAdapter(Context _context, List<SizedName> _appInfos) {
        this.context = _context;
        this.apps = _appInfos;
        appIconLoader = new AppManagerUtil(context);
    }

    @Override
    public int getCount() {
        return apps.size();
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
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the list applies its own layout params to the row.
            convertView = inflater.inflate(R.layout.battery_pl_item, null);
        }

        SizedName info = apps.get(position);

        final ImageView batteryIcon = (ImageView) convertView.findViewById(R.id.lp_battery_icon);
       // A null icon falls back to the platform's default app icon, so a recycled row doesn't keep
       // another app's image.
       Drawable icon = appIconLoader.getAppIcon(info.name);
        if (icon != null) {
            batteryIcon.setImageDrawable(icon);
        }else {
        	batteryIcon.setImageResource(android.R.drawable.sym_def_app_icon);
        }

        // Share of the available memory, in percent
        double availMemory = AppNavigator.getAvailMemory(context);
        // Available memory is queried again for each row bound. Example: a size of 200 with 1000
        // available gives 200/1000*100 = 20, which is rounded and cast to int for both the bar and
        // the label, shown as "20%".
        double progress = Math.round((float) info.size / availMemory * 1.0 * 100);
        String appName = AppManagerUtil.getNameByPackage(context, info.name);
        TextView lpText = (TextView) convertView.findViewById(R.id.lp_battery_appname_text);
        lpText.setText(appName);
        BatteryProgressBar percProgressBar = (BatteryProgressBar) convertView.findViewById(R.id.lp_battery_progress);
        percProgressBar.setProgressColor(Color.rgb(135, 200, 55));
        percProgressBar.setProgress((int) progress);
        TextView lpcheck = (TextView) convertView.findViewById(R.id.lp_battery_check);
        lpcheck.setText((int) progress + "%");
        return convertView;
    }

}
