/*
 * Lists the user's alarm clocks and links to the clock theme and bedside clock screens. loadClocks
 * reads all alarms in a background task, then on the UI thread sorts them with ClockTimeComparator
 * and swaps them into clocks, the list ClockAdapter renders. It runs in onCreate and again in each
 * onResume, so edits made on other screens show up on return. Each row opens its alarm in
 * LightClockSettingActivity, toggles it on or off with a save, or deletes it. These row actions
 * change clocks in place and refresh the adapter without reloading.
 */
package com.fentedex.flashlight.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.flashlight.ads.AdManager;
import com.fentedex.flashlight.callflash.TimeMarkers;
import com.fentedex.flashlight.clock.AlarmClock;
import com.fentedex.flashlight.clock.AlarmClockManager;
import com.fentedex.flashlight.clock.ClockRepeat;
import com.fentedex.flashlight.executor.TaskScheduler;
import com.fentedex.flashlight.init.DatabaseManager;
import com.fentedex.flashlight.util.ResourceUtils;
import com.fentedex.flashlight.util.TimeUtil;
import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlight.view.SwipeLayout;
import com.fentedex.flashlight.view.ViewHolder;
import com.fentedex.flashlightfk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LightClockMainActivity extends BaseActivity implements View.OnClickListener {

    ClockAdapter adapter;
    private ListView clockList;
    /**
     * Shared by the adapter and loadClocks, and changed only on the UI thread.
     */
    List<AlarmClock> clocks = new ArrayList<>();

    private AdManager adLoader;

    private void loadClocks(){
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                // A fresh list is filled off the UI thread, so clocks is untouched until the UI
                // runnable replaces its contents.
                final List<AlarmClock> alarms = new ArrayList<>();
                alarms.addAll(AlarmClockManager.getInstance().getAll());
                TaskScheduler.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clocks.clear();
                        Collections.sort(alarms, new ClockTimeComparator());
                        clocks.addAll(alarms);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.layout_light_clock:
                Intent intent1 = new Intent(this, ClockThemeActivity.class);
                startActivity(intent1);
                Analytics.logEvent("CLOCK - entry");
                break;
            case R.id.layout_night_light:
                Intent intent2 = new Intent(this, BedsideClockActivity.class);
                intent2.putExtra("ENTER_TYPE", 15);
                startActivity(intent2);
                break;
            case R.id.ll_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_light_clock_main);

        findViewById(R.id.layout_night_light).setOnClickListener(this);
        findViewById(R.id.layout_light_clock).setOnClickListener(this);
        findViewById(R.id.ll_back).setOnClickListener(this);

        clockList = (ListView) findViewById(R.id.lv_show_clock);
        adapter = new ClockAdapter();
        clockList.setAdapter(adapter);
        loadClocks();

        TimeMarkers.markTime("USE_LIGHT_CLOCK_TIME");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(adLoader != null && !adLoader.isClosed()){
            adLoader.close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadClocks();
    }

    /**
     * Orders alarms by hour, then minute, then fewer repeat days first; e.g. 07:05 sorts before
     * 07:30, and of two 07:30 alarms the one with 2 repeat days comes before the one with 7, while
     * equal values on all three give 0.
     */
    final class ClockTimeComparator implements Comparator<AlarmClock>{

        @Override
        public int compare(AlarmClock lhs, AlarmClock rhs) {
            // The starting value is overwritten by every branch below.
            int r = -1;
            if(lhs.hour < rhs.hour){
                r = -1;
            } else if(lhs.hour > rhs.hour){
                r = 1;
            } else{
                if(lhs.minute < rhs.minute){
                    r = -1;
                } else if(lhs.minute > rhs.minute){
                    r = 1;
                } else{
                    if(lhs.repeatDays.size() < rhs.repeatDays.size()){
                        r = -1;
                    } else if(lhs.repeatDays.size() > rhs.repeatDays.size()){
                        r = 1;
                    } else {
                        r = 0;
                    }
                }
            }

            return r;
        }
    }

    final class ClockAdapter extends BaseAdapter{


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Listeners are attached only when a row view is first inflated and stay on recycled
            // views, so each one reads the row position from its view's tag at click time instead
            // of capturing position.
            if(convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.layout_clock_schedule_item, null);

                ((LinearLayout)ViewHolder.get(convertView, R.id.layout_content)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int)v.getTag();
                        AlarmClock clock = (AlarmClock)getItem(position);
                        Intent intent = new Intent(LightClockMainActivity.this, LightClockSettingActivity.class);
                        intent.putExtra("CLOCK_DATA_MODE", clock);
                        intent.putExtra("CLOCK_NEED_CREATE", false);
                        startActivity(intent);
                    }
                });

                ((LinearLayout)ViewHolder.get(convertView, R.id.layout_switch)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int)v.getTag();
                        AlarmClock clock = (AlarmClock)getItem(position);
                        // The alarm object in clocks is changed in place and the row redrawn
                        // before the alarm is saved through DatabaseManager.
                        clock.enabled = !clock.enabled;
                        adapter.notifyDataSetChanged();
                        DatabaseManager.getInstance().save(clock);
                    }
                });

                ((LinearLayout)ViewHolder.get(convertView, R.id.layout_action)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int)v.getTag();
                        AlarmClock clock = (AlarmClock)getItem(position);
                        // The alarm is deleted through the manager and also dropped from clocks,
                        // so the list updates without waiting for the next loadClocks.
                        AlarmClockManager.getInstance().deleteClock(clock);
                        clocks.remove(clock);
                        adapter.notifyDataSetChanged();

                        Analytics.logEvent("CLOCK - delete");
                    }
                });
            }

            AlarmClock clock = (AlarmClock)getItem(position);
            // Only theme types 1, 3 and 4 set a background; any other value sets none, so a
            // recycled row keeps the background it last had.
            switch (clock.themeType){
                case 1:
                    ((LinearLayout)ViewHolder.get(convertView, R.id.layout_clock)).setBackgroundResource(R.drawable.background_ff04439f_round4dp);
                    break;
                case 3:
                    ((LinearLayout)ViewHolder.get(convertView, R.id.layout_clock)).setBackgroundResource(R.drawable.background_ffe56200_round4dp);
                    break;
                case 4:
                    ((LinearLayout)ViewHolder.get(convertView, R.id.layout_clock)).setBackgroundResource(R.drawable.background_ff009181_round4dp);
                    break;
            }

            // Pads single digits with a zero: hour 7 and minute 5 show as 07:05.
            String hourText = clock.hour < 10 ? "0" + clock.hour : "" + clock.hour;
            String minuteText = clock.minute < 10 ? "0" + clock.minute : "" + clock.minute;
            ((TextView)ViewHolder.get(convertView, R.id.tv_time)).setText(hourText + ":" + minuteText);

            // Disabled alarms show the off switch and dim the time and days text to 60% opacity.
            if(clock.enabled){
                ((ImageView)ViewHolder.get(convertView, R.id.iv_use_switch)).setImageResource(R.drawable.ic_switch_on);
                ((TextView)ViewHolder.get(convertView, R.id.tv_time)).setAlpha(1.0f);
                ((TextView)ViewHolder.get(convertView, R.id.tv_days)).setAlpha(1.0f);
            } else {
                ((ImageView)ViewHolder.get(convertView, R.id.iv_use_switch)).setImageResource(R.drawable.ic_switch_off);
                ((TextView)ViewHolder.get(convertView, R.id.tv_time)).setAlpha(0.6f);
                ((TextView)ViewHolder.get(convertView, R.id.tv_days)).setAlpha(0.6f);
            }

            TextView dayTextView = ((TextView)ViewHolder.get(convertView, R.id.tv_days));

            List<ClockRepeat.DayOfWeek> days = clock.repeatDays;
            String dayDes;
            long time = clock.time;
            // Day text is chosen by count: 7 days, then 5 with no weekend day, then 2 that are
            // both weekend days, then none (today or tomorrow, by whether clock.time falls today),
            // else the joined list of short names.
            if(days.size() == 7){
                dayDes = ResourceUtils.getString(R.string.clock_repeat_every_day);
            } else if(days.size() == 5 && isWorkDay(days)) {
                dayDes = ResourceUtils.getString(R.string.clock_repeat_work_day);
            } else if(days.size() == 2 && isWeekend(days)) {
                dayDes = ResourceUtils.getString(R.string.clock_repeat_week_day);
            } else if(days.size() == 0){
                if(TimeUtil.isToday(time)){
                    dayDes = ResourceUtils.getString(R.string.text_today);
                } else {
                    dayDes = ResourceUtils.getString(R.string.text_tomorrow);
                }

            } else {
                dayDes = describeDays(days);
            }
            dayTextView.setText(dayDes);

            ((LinearLayout)ViewHolder.get(convertView, R.id.layout_action)).setTag(position);
            ((LinearLayout)ViewHolder.get(convertView, R.id.layout_content)).setTag(position);
            ((ImageView)ViewHolder.get(convertView, R.id.iv_use_switch)).setTag(position);
            ((SwipeLayout)ViewHolder.get(convertView, R.id.layout_swipe)).setTag(position);
            ((LinearLayout)ViewHolder.get(convertView, R.id.layout_switch)).setTag(position);

            return convertView;
        }

        /**
         * Counts a day as weekend when getValue() - 1 is 0 or 6, i.e. values 1 and 7; returns true
         * only if every day in the list qualifies, and the size check before the call supplies the
         * count of 2.
         */
        private boolean isWeekend(List<ClockRepeat.DayOfWeek> days){
            List<Integer> weekendIndex = new ArrayList<>();
            weekendIndex.add(0);
            weekendIndex.add(6);
            boolean isWeekend = true;
            for(ClockRepeat.DayOfWeek d : days){
                isWeekend = weekendIndex.contains(d.getValue() - 1) ? isWeekend : false;
            }
            return isWeekend;
        }

        /**
         * Returns false if any day has getValue() 1 or 7, else true; the size check before the
         * call supplies the count of 5.
         */
        private boolean isWorkDay(List<ClockRepeat.DayOfWeek> days){
            List<Integer> weekendIndex = new ArrayList<>();
            weekendIndex.add(0);
            weekendIndex.add(6);
            boolean isWorkDay = true;
            for(ClockRepeat.DayOfWeek d : days){
                isWorkDay = weekendIndex.contains(d.getValue() - 1) ? false : isWorkDay;
            }
            return isWorkDay;
        }

        /**
         * Writes a comma and space before each short name, then deletes only the first comma, so
         * names A and B give " A, B" with a leading space; it is reached only with a non-empty
         * list, since an empty one would make deleteCharAt(0) throw.
         */
        private String describeDays(List<ClockRepeat.DayOfWeek> days){
            StringBuilder describe = new StringBuilder();
            for(ClockRepeat.DayOfWeek d : days){
                describe.append(", ").append(d.getSimply());
            }
            describe.deleteCharAt(0);
            return describe.toString();
        }

        @Override
        public int getCount() {
            return clocks.size();
        }

        @Override
        public Object getItem(int position) {
            return clocks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so an id does not stay with an alarm when the list is
            // re-sorted.
            return position;
        }
    }
}
