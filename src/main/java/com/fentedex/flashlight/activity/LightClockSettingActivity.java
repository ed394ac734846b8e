/*
 * Runs the screen that creates a new light alarm or edits a stored one. The hour and minute come
 * from a radial picker or from digits typed on a hardware keyboard. Repeat weekdays come from a
 * grid of day cells, and two switches flip the vibrate and snoozed flags. On save, the chosen time
 * and days go through a conflict check in AlarmClockManager. A conflict shows a toast; otherwise
 * the alarm is stored and LightClockMainActivity is opened. Keyboard entry shares typedTimes,
 * inKeyboardMode and the DigitTree of legal key sequences with the picker callbacks, so
 * generateLegalTimesTree must run after digitTreeRoot and the AM/PM texts are set.
 */
package com.fentedex.flashlight.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.clock.AlarmClock;
import com.fentedex.flashlight.clock.AlarmClockManager;
import com.fentedex.flashlight.clock.ClockRepeat;
import com.fentedex.flashlight.util.AccessibilityUtil;
import com.fentedex.flashlight.util.ToastUtil;
import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlight.view.ViewHolder;
import com.fentedex.flashlight.view.clockpicker.ClockPickerHelper;
import com.fentedex.flashlight.view.clockpicker.RadialPickerLayout;
import com.fentedex.flashlightfk.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Handles taps on the two switches and the save row itself. The radial picker reports hour,
 * minute, AM/PM and re-enable events back through onValueSelected.
 */
public class LightClockSettingActivity extends BaseActivity implements View.OnClickListener,
        RadialPickerLayout.OnValueSelectedListener {
    private final String TAG = "LightClockSettingActivity";

    private GridView repeatGrid;
    private RepeatAdapter repeatAdapter;
    /**
     * Holds seven RepeatDay entries in Sunday-to-Saturday order; the grid adapter draws them and
     * both save paths read their selected flags.
     */
    private List<RepeatDay> repeatItems = new ArrayList<RepeatDay>();
    /**
     * True when the intent asks for a new alarm, false when it carries an existing one to edit.
     */
    private boolean isCreateMode;
    private int themeType;
    private AlarmClock clockModel;
    /**
     * In create mode this holds all seven days and is the same list object that
     * clockModel.repeatDays is set to; the save paths build their own local lists instead.
     */
    private List<ClockRepeat.DayOfWeek> selectedWeekdays = new ArrayList<ClockRepeat.DayOfWeek>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_setting);

        // Create mode builds a fresh alarm with every weekday on; edit mode takes the alarm passed
        // in the intent.
        isCreateMode = getIntent().getBooleanExtra("CLOCK_NEED_CREATE", false);
        if (isCreateMode) {
            clockModel = new AlarmClock();

            selectedWeekdays.add(ClockRepeat.DayOfWeek.SUNDAY);
            selectedWeekdays.add(ClockRepeat.DayOfWeek.MONDAY);
            selectedWeekdays.add(ClockRepeat.DayOfWeek.TUESDAY);
            selectedWeekdays.add(ClockRepeat.DayOfWeek.WEDNESDAY);
            selectedWeekdays.add(ClockRepeat.DayOfWeek.THURSDAY);
            selectedWeekdays.add(ClockRepeat.DayOfWeek.FRIDAY);
            selectedWeekdays.add(ClockRepeat.DayOfWeek.SATURDAY);
            // The cast succeeds because the field was created as an ArrayList; clockModel now
            // shares this list instance.
            clockModel.repeatDays = (ArrayList<ClockRepeat.DayOfWeek>) selectedWeekdays;

            // Without the extra the theme type is -1; it is also the value logged to analytics on
            // save.
            themeType = getIntent().getIntExtra("CLOCK_THEME_TYPE", -1);
            clockModel.themeType = themeType;

            clockModel.enabled = true;
            clockModel.vibrate = true;
            clockModel.snoozed = true;

            // A new alarm starts at the current time, for both the shown time and the reference
            // time.
            Calendar calendar = Calendar.getInstance();
            initialHourDisplay = calendar.get(Calendar.HOUR_OF_DAY);
            initialMinuteDisplay = calendar.get(Calendar.MINUTE);

            initialHourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
            initialMinute = calendar.get(Calendar.MINUTE);

        } else {
            // Edit mode expects the intent to carry the alarm under "CLOCK_DATA_MODE"; its hour
            // and minute seed the picker.
            clockModel = (AlarmClock) getIntent().getSerializableExtra("CLOCK_DATA_MODE");
            initialHourDisplay = clockModel.hour;
            initialMinuteDisplay = clockModel.minute;

            // These reference values are not touched by restored state, so saveAlarm can tell
            // whether the user moved the time away from the stored one.
            initialHourOfDay = clockModel.hour;
            initialMinute = clockModel.minute;
        }

        // A recreated screen shows the time and the keyboard entry it had before.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_HOUR_OF_DAY)) {
            initialHourDisplay = savedInstanceState.getInt(KEY_HOUR_OF_DAY);
            initialMinuteDisplay = savedInstanceState.getInt(KEY_MINUTE);
            inKeyboardMode = savedInstanceState.getBoolean(KEY_IN_KB_MODE);
        }

        // The iv_ring_switch image follows clockModel.vibrate, and the iv_vibrate_switch image
        // below follows clockModel.snoozed; onClick flips the same pairs.
        if (clockModel.vibrate) {
            findViewById(ImageView.class, R.id.iv_ring_switch).setImageResource(R.drawable.ic_switch_on);
        } else {
            findViewById(ImageView.class, R.id.iv_ring_switch).setImageResource(R.drawable.ic_switch_off);
        }

        if (clockModel.snoozed) {
            findViewById(ImageView.class, R.id.iv_vibrate_switch).setImageResource(R.drawable.ic_switch_on);
        } else {
            findViewById(ImageView.class, R.id.iv_vibrate_switch).setImageResource(R.drawable.ic_switch_off);
        }

        // Only the edit branch reads the stored days.
        List<ClockRepeat.DayOfWeek> repeats = clockModel.repeatDays;
        // The array is indexed 0 to 6 below, so it needs at least seven labels, with index 0 used
        // for Sunday.
        String[] repeatStrings = ApplicationEx.getInstance().getResources().getStringArray(R.array.date_week_simply);

        repeatItems.clear();
        // A new alarm shows every day selected, matching the seven days put into selectedWeekdays.
        if (isCreateMode) {
            RepeatDay sundayRepeat = new RepeatDay(repeatStrings[0], true, ClockRepeat.DayOfWeek.SUNDAY);
            RepeatDay mondayRepeat = new RepeatDay(repeatStrings[1], true, ClockRepeat.DayOfWeek.MONDAY);
            RepeatDay tuesdayRepeat = new RepeatDay(repeatStrings[2], true, ClockRepeat.DayOfWeek.TUESDAY);
            RepeatDay wednesdayRepeat = new RepeatDay(repeatStrings[3], true, ClockRepeat.DayOfWeek.WEDNESDAY);
            RepeatDay thursdayRepeat = new RepeatDay(repeatStrings[4], true, ClockRepeat.DayOfWeek.THURSDAY);
            RepeatDay fridayRepeat = new RepeatDay(repeatStrings[5], true, ClockRepeat.DayOfWeek.FRIDAY);
            RepeatDay satuRepeat = new RepeatDay(repeatStrings[6], true, ClockRepeat.DayOfWeek.SATURDAY);

            repeatItems.add(sundayRepeat);
            repeatItems.add(mondayRepeat);
            repeatItems.add(tuesdayRepeat);
            repeatItems.add(wednesdayRepeat);
            repeatItems.add(thursdayRepeat);
            repeatItems.add(fridayRepeat);
            repeatItems.add(satuRepeat);
        } else {
            // Each stored day marks its getValue() key in repeatStateMap. The lookups below read
            // key 1 for Sunday through key 7 for Saturday, so a day shows as selected only if its
            // getValue() equals that key. Keys 1 to 7 are preset to false, so the unboxing never
            // sees null.
            for (int i = 0; i < repeats.size(); i++) {
                ClockRepeat.DayOfWeek repeatDay = repeats.get(i);
                repeatStateMap.put(repeatDay.getValue(), true);
            }
            RepeatDay sundayRepeat = new RepeatDay(repeatStrings[0], repeatStateMap.get(1), ClockRepeat.DayOfWeek.SUNDAY);
            RepeatDay mondayRepeat = new RepeatDay(repeatStrings[1], repeatStateMap.get(2), ClockRepeat.DayOfWeek.MONDAY);
            RepeatDay tuesdayRepeat = new RepeatDay(repeatStrings[2], repeatStateMap.get(3), ClockRepeat.DayOfWeek.TUESDAY);
            RepeatDay wednesdayRepeat = new RepeatDay(repeatStrings[3], repeatStateMap.get(4), ClockRepeat.DayOfWeek.WEDNESDAY);
            RepeatDay thursdayRepeat = new RepeatDay(repeatStrings[4], repeatStateMap.get(5), ClockRepeat.DayOfWeek.THURSDAY);
            RepeatDay fridayRepeat = new RepeatDay(repeatStrings[5], repeatStateMap.get(6), ClockRepeat.DayOfWeek.FRIDAY);
            RepeatDay satuRepeat = new RepeatDay(repeatStrings[6], repeatStateMap.get(7), ClockRepeat.DayOfWeek.SATURDAY);

            repeatItems.add(sundayRepeat);
            repeatItems.add(mondayRepeat);
            repeatItems.add(tuesdayRepeat);
            repeatItems.add(wednesdayRepeat);
            repeatItems.add(thursdayRepeat);
            repeatItems.add(fridayRepeat);
            repeatItems.add(satuRepeat);
        }

        // The two switches and the save row all route to onClick in this class.
        findViewById(R.id.iv_ring_switch).setOnClickListener(this);
        findViewById(R.id.iv_vibrate_switch).setOnClickListener(this);
        findViewById(R.id.layout_save_clock).setOnClickListener(this);

        repeatGrid = (GridView) findViewById(R.id.gv_select_repeat);
        repeatAdapter = new RepeatAdapter();
        repeatGrid.setAdapter(repeatAdapter);
        // The adapter reads repeatItems directly, so the grid shows the list built above.
        repeatAdapter.notifyDataSetChanged();


        // One listener serves the root layout, the hour, minute and AM/PM labels and the picker,
        // so a key press reaches the same keyboard handling whichever of these has focus.
        RootKeyListener mRootKeyListener = new RootKeyListener();
        findViewById(R.id.layout_root).setOnKeyListener(mRootKeyListener);

        Resources res = getResources();
        hourPickerDescription = res.getString(R.string.hour_picker_description);
        selectHoursText = res.getString(R.string.select_hours);
        minutePickerDescription = res.getString(R.string.minute_picker_description);
        selectMinutesText = res.getString(R.string.select_minutes);
        // selectedColor marks the label of the part being edited; unselectedColor marks the other
        // label and all typed keyboard text. Both depend on darkTheme.
        selectedColor = res.getColor(darkTheme ? R.color.red : R.color.blue);
        unselectedColor = res.getColor(darkTheme ? R.color.white: R.color.numbers_text_color);

        hoursText = (TextView) findViewById(R.id.hours);
        hoursText.setOnKeyListener(mRootKeyListener);
        hourSpaceText = (TextView) findViewById(R.id.hour_space);
        minutesSpaceText = (TextView) findViewById(R.id.minutes_space);
        minutesText = (TextView) findViewById(R.id.minutes);
        minutesText.setOnKeyListener(mRootKeyListener);
        amPmLabel = (TextView) findViewById(R.id.ampm_label);
        amPmLabel.setOnKeyListener(mRootKeyListener);
        // Uses the default locale's symbols, where index 0 is the AM text and index 1 the PM text.
        // getAmOrPmKeyCode later derives the AM and PM keys from these texts.
        String[] amPmTexts = new DateFormatSymbols().getAmPmStrings();
        amText = amPmTexts[0];
        pmText = amPmTexts[1];

        // The helper is started in onResume and stopped in onPause, and tryVibrate delegates to
        // it.
        clockPickerHelper = new ClockPickerHelper(this);
        timePicker = (RadialPickerLayout) findViewById(R.id.time_picker);
        timePicker.setOnValueSelectedListener(this);
        timePicker.setOnKeyListener(mRootKeyListener);
        // The screen always uses the 24-hour layout. is24HourView is private and is set only here,
        // so every AM/PM branch in this class is left untaken.
        is24HourView = true;
        // initialize must run before setCurrentItemShowing, which reads hours and minutes back
        // from the picker.
        timePicker.initialize(this, clockPickerHelper, initialHourDisplay, initialMinuteDisplay, is24HourView);

        // The hour view shows first unless a recreated screen saved another item.
        int currentItemShowing = HOUR_INDEX;
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CURRENT_ITEM_SHOWING)) {
            currentItemShowing = savedInstanceState.getInt(KEY_CURRENT_ITEM_SHOWING);
        }
        // The first display does not animate the circle but still delays the label pulse.
        setCurrentItemShowing(currentItemShowing, false, true, true);
        timePicker.invalidate();

        // Tapping a label switches the picker to that part, animated, and gives haptic feedback.
        hoursText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentItemShowing(HOUR_INDEX, true, false, true);
                tryVibrate();
            }
        });

        minutesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentItemShowing(MINUTE_INDEX, true, false, true);
                tryVibrate();
            }
        });

        amPmHitSpace = findViewById(R.id.ampm_hitspace);

        // With the AM/PM label hidden, the separator is centered so the hour and minute stay
        // balanced.
        if (is24HourView) {
            amPmLabel.setVisibility(View.GONE);
            RelativeLayout.LayoutParams paramsSeparator = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramsSeparator.addRule(RelativeLayout.CENTER_IN_PARENT);
            TextView separatorView = (TextView) findViewById(R.id.separator);
            separatorView.setLayoutParams(paramsSeparator);
        } else {
            amPmLabel.setVisibility(View.VISIBLE);
            updateAmPmDisplay(initialHourDisplay < 12 ? AM : PM);
            amPmHitSpace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tryVibrate();
                    // Toggle between AM and PM; any other value is kept.
                    int amOrPm = timePicker.getIsCurrentlyAmOrPm();
                    if (amOrPm == AM) {
                        amOrPm = PM;
                    } else if (amOrPm == PM) {
                        amOrPm = AM;
                    }
                    updateAmPmDisplay(amOrPm);
                    timePicker.setAmOrPm(amOrPm);
                }
            });
        }

        // Enabling announcements lets an hour pick auto-advance to the minute view in
        // onValueSelected.
        announceEnabled = true;
        updateHourText(initialHourDisplay, true);
        updateMinuteText(initialMinuteDisplay);
        placeholderText = res.getString(R.string.time_placeholder);
        deletedKeyText = res.getString(R.string.deleted_key);
        // The first placeholder character fills the blank positions of partly typed numbers in
        // updateDisplay.
        paddingChar = placeholderText.charAt(0);
        // Minus one means the AM/PM key codes are not yet computed; getAmOrPmKeyCode fills them in
        // lazily.
        pmKeyCode = amKeyCode = -1;
        // The root accepts no key itself; generateLegalTimesTree hangs the legal first keys under
        // it.
        digitTreeRoot = new DigitTree();
        generateLegalTimesTree();
        // inKeyboardMode can only be true here when a saved bundle exists. The typed keys come
        // back from it, and passing -1 disables picker input without adding a key.
        if (inKeyboardMode) {
            typedTimes = savedInstanceState.getIntegerArrayList(KEY_TYPED_TIMES);
            tryStartingKbMode(-1);
            hoursText.invalidate();
        } else if (typedTimes == null) {
            typedTimes = new ArrayList<Integer>();
        }

        timePicker.setTheme(this, darkTheme);

        // white and numbers_text_color color the separator and the AM/PM label at the end of this
        // method.
        int white = res.getColor(R.color.white);
        res.getColor(R.color.circle_background);
        res.getColor(R.color.line_background);
        int numbers_text_color = res.getColor(R.color.numbers_text_color);
        res.getColorStateList(R.color.done_text_color);
        res.getColor(R.color.dark_gray);
        res.getColor(R.color.light_gray);
        res.getColor(R.color.line_dark);
        res.getColorStateList(R.color.done_text_color_dark);

        ((TextView) findViewById(R.id.separator)).setTextColor(darkTheme ? white : numbers_text_color);
        ((TextView) findViewById(R.id.ampm_label)).setTextColor(darkTheme ? white : numbers_text_color);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with start in onResume, so the helper runs only while the screen is in the
        // foreground.
        clockPickerHelper.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        clockPickerHelper.start();
    }

    // Saves an edited alarm. An alarm whose time was not changed is saved without the conflict check.
    private void saveAlarm(int currentId) {
        // The picker holds the final time; keyboard entry has already been pushed into it by
        // finishKbMode.
        final int selectedHour = timePicker.getHours();
        final int selectedMinute = timePicker.getMinutes();
        // This local list shadows the field. It collects the selected days in grid order and is
        // empty when no cell is selected.
        List<ClockRepeat.DayOfWeek> selectedWeekdays = new ArrayList<ClockRepeat.DayOfWeek>();
        for (RepeatDay rp : repeatItems) {
            if (rp.selected) {
                selectedWeekdays.add(rp.day);
            }
        }

        // Example: a stored 07:30 saved again at 07:30 skips the conflict check, even when only
        // the repeat days changed.
        boolean timeUnchanged = initialHourOfDay == selectedHour && initialMinute == selectedMinute;

        // A conflict shows a toast and stores nothing, leaving the user on this screen. currentId
        // is passed to clockIsExist together with the time and days.
        if (!timeUnchanged && isAlarmConflict(selectedHour, selectedMinute, selectedWeekdays, currentId)) {
            ToastUtil.showToast(R.string.clock_repeat_prompt_desc, 0);
        } else {
            clockModel.hour = selectedHour;
            clockModel.minute = selectedMinute;
            clockModel.repeatDays = (ArrayList<ClockRepeat.DayOfWeek>) selectedWeekdays;
            // The second argument is false for edits and true in the create path in onClick.
            AlarmClockManager.getInstance().setLightAlarmClock(clockModel, false);
            // Opens the main alarm screen; this activity is not finished here.
            startActivity(new Intent(this, LightClockMainActivity.class));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ring_switch:
                // The ring switch flips the vibrate flag, and its image follows the new value.
                clockModel.vibrate = !clockModel.vibrate;
                if (clockModel.vibrate) {
                    findViewById(ImageView.class, R.id.iv_ring_switch).setImageResource(R.drawable.ic_switch_on);
                } else {
                    findViewById(ImageView.class, R.id.iv_ring_switch).setImageResource(R.drawable.ic_switch_off);
                }
                break;
            case R.id.iv_vibrate_switch:
                // The vibrate switch flips the snoozed flag, and its image follows the new value.
                clockModel.snoozed = !clockModel.snoozed;
                if (clockModel.snoozed) {
                    findViewById(ImageView.class, R.id.iv_vibrate_switch).setImageResource(R.drawable.ic_switch_on);
                } else {
                    findViewById(ImageView.class, R.id.iv_vibrate_switch).setImageResource(R.drawable.ic_switch_off);
                }

                break;

            case R.id.layout_save_clock:
                // Create mode runs its own conflict check here; edit mode delegates to saveAlarm
                // with the alarm's id.
                if (isCreateMode) {
                    final int selectedHour = timePicker.getHours();
                    final int selectedMinute = timePicker.getMinutes();
                    List<ClockRepeat.DayOfWeek> selectedWeekdays = new ArrayList<ClockRepeat.DayOfWeek>();
                    for (RepeatDay rp : repeatItems) {
                        if (rp.selected) {
                            selectedWeekdays.add(rp.day);
                        }
                    }

                    // A new alarm is always checked against every stored alarm (no alarm has the
                    // id -1; ids start at 0). The second argument of
                    // setLightAlarmClock is true here and false for edits.
                    if (!isAlarmConflict(selectedHour, selectedMinute, selectedWeekdays, -1)) {
                        clockModel.hour = selectedHour;
                        clockModel.minute = selectedMinute;
                        clockModel.repeatDays = (ArrayList<ClockRepeat.DayOfWeek>) selectedWeekdays;
                        AlarmClockManager.getInstance().setLightAlarmClock(clockModel, true);
                        startActivity(new Intent(this, LightClockMainActivity.class));
                    } else {
                        ToastUtil.showToast(R.string.clock_repeat_prompt_desc, 0);
                    }
                } else {
                    saveAlarm(clockModel.id);
                }
                // The save event is logged on every save tap, including one blocked by a conflict,
                // with the theme type as a string.
                Map<String, String> map = new HashMap<String, String>();
                map.put("key", clockModel.themeType + "");
                Analytics.logEvent("CLOCK - save", map);
                break;
            default:
                break;
        }
    }

    /**
     * Draws one cell per RepeatDay and lets a tap toggle that day's selection in place.
     */
    final class RepeatAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return repeatItems.size();
        }

        @Override
        public Object getItem(int position) {
            return repeatItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since the seven days never move.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The click listener is attached only when a cell is inflated. It reads the position
            // from the tag set on each bind, so a recycled cell toggles the day it currently
            // shows.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.layout_clock_repeat_item, null);
                // The inflated view is captured so the tap can repaint its own background without
                // notifyDataSetChanged.
                final View itemView = convertView;
                LinearLayout layoutItem = (LinearLayout) ViewHolder.get(convertView, R.id.layout_item);
                layoutItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int tag = (Integer) v.getTag();
                        RepeatDay item = (RepeatDay) getItem(tag);
                        // The flag flipped here is what both save paths read to build the repeat
                        // list.
                        item.selected = !item.selected;
                        if (item.selected) {
                            ((ImageView) ViewHolder.get(itemView, R.id.iv_bg)).setImageResource(R.drawable.circle_ff009688_radius_20dp);
                        } else {
                            ((ImageView) ViewHolder.get(itemView, R.id.iv_bg)).setImageResource(0);
                        }
                    }
                });

            }

            // Binding runs on every call, new or recycled, so the label and background always
            // match the item at this position.
            RepeatDay item = (RepeatDay) getItem(position);
            TextView tvTag = (TextView) ViewHolder.get(convertView, R.id.tv_tag);
            tvTag.setText(item.label);
            // A selected day shows the circle drawable; resource 0 clears the image for an
            // unselected day.
            if (item.selected) {
                ((ImageView) ViewHolder.get(convertView, R.id.iv_bg)).setImageResource(R.drawable.circle_ff009688_radius_20dp);
            } else {
                ((ImageView) ViewHolder.get(convertView, R.id.iv_bg)).setImageResource(0);
            }

            ViewHolder.get(convertView, R.id.layout_item).setTag(position);

            return convertView;
        }
    }

    /**
     * A row model for the grid: the short label shown, whether the day is chosen, and the weekday
     * it saves as.
     */
    class RepeatDay {
        String label;
        boolean selected;
        ClockRepeat.DayOfWeek day;

        private RepeatDay(String label, boolean selected, ClockRepeat.DayOfWeek day) {
            this.label = label;
            this.selected = selected;
            this.day = day;
        }

    }



    /**
     * Called on Enter with the picker's hours and minutes, but only when it is non-null.
     */
    private OnTimeSetListener timeSetListener;

    private ClockPickerHelper clockPickerHelper;

    // Accessibility strings.
    private String hourPickerDescription;
    private String selectHoursText;
    private String minutePickerDescription;
    private String selectMinutesText;

    /**
     * When true, an hour chosen on the picker advances to the minute view.
     */
    private boolean announceEnabled;
    /**
     * The display values seed the picker and may come from saved state; the two fields below keep
     * the alarm's starting time for saveAlarm.
     */
    private int initialHourDisplay;
    private int initialMinuteDisplay;
    private int initialHourOfDay;
    private int initialMinute;

    // For hardware IME input.
    private char paddingChar;
    private String placeholderText;
    private String deletedKeyText;
    RadialPickerLayout timePicker;
    private int amKeyCode;
    private int pmKeyCode;

    // Keyboard input state.
    private boolean inKeyboardMode;
    /**
     * The root node has no keys of its own; its children are the legal first keys.
     */
    private DigitTree digitTreeRoot;

    // Key codes typed so far in keyboard mode.
    private ArrayList<Integer> typedTimes;

    // Colors of various text displayed.
    private int selectedColor;
    private int unselectedColor;

    // Buttons and text views.
    private TextView hoursText;
    private TextView hourSpaceText;
    private TextView minutesSpaceText;
    private TextView minutesText;
    private TextView amPmLabel;
    private View amPmHitSpace;

    // Text used to represent AM and PM.
    private String amText;
    private String pmText;

    /**
     * Maps keys 1 to 7 to whether that day is in the stored alarm. Every key starts false, so the
     * lookups in onCreate always find a value.
     */
    HashMap<Integer, Boolean> repeatStateMap = new HashMap<Integer, Boolean>() {
        {
            put(1, false);
            put(2, false);
            put(3, false);
            put(4, false);
            put(5, false);
            put(6, false);
            put(7, false);
        }
    };

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_HOUR_OF_DAY = "hour_of_day";
    private static final String KEY_MINUTE = "minute";
    private static final String KEY_IS_24_HOUR_VIEW = "is_24_hour_view";
    private static final String KEY_CURRENT_ITEM_SHOWING = "current_item_showing";
    private static final String KEY_IN_KB_MODE = "in_kb_mode";
    private static final String KEY_TYPED_TIMES = "typed_times";
    private static final String KEY_DARK_THEME = "dark_theme";

    /**
     * Picker item indexes as reported to onValueSelected. ENABLE_PICKER_INDEX signals that the
     * picker wants input back from keyboard mode.
     */
    private static final int HOUR_INDEX = 0;
    private static final int MINUTE_INDEX = 1;
    private static final int AMPM_INDEX = 2;
    private static final int ENABLE_PICKER_INDEX = 3;

    /**
     * Start delay in milliseconds for the label pulse when delayLabelAnimate is set.
     */
    private static final int ANIMATION_DELAY = 300;

    /**
     * Tree of the key codes that may be typed one after another in keyboard mode.
     */
    private static class DigitTree {
        private ArrayList<DigitTree> children;
        private int[] digits;

        /**
         * The root is built with no keys, so containsKey never matches it and only its children
         * take a first key.
         */
        public DigitTree(int... digits) {
            this.digits = digits;
            children = new ArrayList<DigitTree>();
        }

        public final void addChild(DigitTree t) {
            children.add(t);
        }

        /**
         * Returns the first child that accepts the key, or null when the key cannot follow this
         * node. children is always set by the constructor.
         */
        public final DigitTree canReach(int key) {
            if (children != null) {
                for (DigitTree t : children) {
                    if (t.containsKey(key)) {
                        return t;
                    }
                }
            }
            return null;
        }

        /**
         * Returns whether this node accepts the given key code.
         */
        public final boolean containsKey(int key1) {
            for (int i = 0; i < digits.length; i++) {
                if (digits[i] == key1) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Builds the next time hour:minute occurs: today, or tomorrow when today's instance is already
     * past. Example: at 14:00 a request for 09:30 moves to tomorrow 09:30, while 15:00 stays
     * today. The moment, the days and the id go to clockIsExist, and its answer is returned as the
     * conflict flag.
     */
    private static boolean isAlarmConflict(int hour, int minute, List<ClockRepeat.DayOfWeek> repeats, int id) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Seconds and milliseconds are zeroed, so the current minute itself counts as past and
        // rolls to tomorrow.
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        return AlarmClockManager.getInstance().clockIsExist(calendar.getTimeInMillis(), repeats, id);

    }

    /**
     * Generates the tree of all legal key sequences that can be typed.
     */
    private void generateLegalTimesTree() {
        // In 24-hour mode the paths work like this. Example: keys 1,2,3,0 follow 0/1, then 0-5,
        // then the minute first digit, then the second digit, giving 12:30. Keys 2,4,5 follow 2,
        // then 4/5, then the minute second digit, giving 2:45. Keys 7,3,0 give 7:30.
        if (is24HourView) {
            // First digit of the minutes: 0-5.
            DigitTree minuteFirstDigit = new DigitTree(
                    KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2,
                    KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5);
            // Second digit of the minutes: 0-9.
            DigitTree minuteSecondDigit = new DigitTree(
                    KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3,
                    KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7,
                    KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9);
            minuteFirstDigit.addChild(minuteSecondDigit);

            // Hours starting with 0 or 1.
            DigitTree firstDigitOneOrZero = new DigitTree(KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1);
            digitTreeRoot.addChild(firstDigitOneOrZero);
            DigitTree secondDigitZeroToFive = new DigitTree(
                    KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2,
                    KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5);
            firstDigitOneOrZero.addChild(secondDigitZeroToFive);
            secondDigitZeroToFive.addChild(minuteFirstDigit);
            // A 0/1 then 0-5 prefix may end with a 6-9 leaf. Example: keys 1,5,9 read as hour 1,
            // minute 59.
            secondDigitZeroToFive.addChild(new DigitTree(
                    KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9));
            DigitTree secondDigitSixToNine = new DigitTree(
                    KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9);
            firstDigitOneOrZero.addChild(secondDigitSixToNine);
            secondDigitSixToNine.addChild(minuteFirstDigit);

            // Hours starting with 2.
            DigitTree firstDigitTwo = new DigitTree(KeyEvent.KEYCODE_2);
            digitTreeRoot.addChild(firstDigitTwo);
            DigitTree secondDigitZeroToThree = new DigitTree(
                    KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3);
            firstDigitTwo.addChild(secondDigitZeroToThree);
            secondDigitZeroToThree.addChild(minuteFirstDigit);
            DigitTree secondDigitFourOrFive = new DigitTree(KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5);
            firstDigitTwo.addChild(secondDigitFourOrFive);
            // After 2 then 4 or 5, the only next key is a minute ones digit, because 24 and 25 are
            // not hours. Example: 2,4,5 reads as 2:45.
            secondDigitFourOrFive.addChild(minuteSecondDigit);

            // Single-digit hours 3-9.
            DigitTree firstDigitThreeToNine = new DigitTree(
                    KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6,
                    KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9);
            digitTreeRoot.addChild(firstDigitThreeToNine);
            firstDigitThreeToNine.addChild(minuteFirstDigit);
        } else {
            // The AM or PM key closes the input.
            DigitTree amPm = new DigitTree(getAmOrPmKeyCode(AM), getAmOrPmKeyCode(PM));

            // Input starting with 1.
            DigitTree firstDigitOne = new DigitTree(KeyEvent.KEYCODE_1);
            digitTreeRoot.addChild(firstDigitOne);
            firstDigitOne.addChild(amPm);
            DigitTree secondDigitZeroToTwo = new DigitTree(
                    KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2);
            firstDigitOne.addChild(secondDigitZeroToTwo);
            secondDigitZeroToTwo.addChild(amPm);
            DigitTree thirdDigitZeroToFive = new DigitTree(
                    KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2,
                    KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5);
            secondDigitZeroToTwo.addChild(thirdDigitZeroToFive);
            thirdDigitZeroToFive.addChild(amPm);
            DigitTree fourthDigit = new DigitTree(
                    KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3,
                    KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7,
                    KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9);
            thirdDigitZeroToFive.addChild(fourthDigit);
            fourthDigit.addChild(amPm);
            DigitTree thirdDigitSixToNine = new DigitTree(
                    KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9);
            secondDigitZeroToTwo.addChild(thirdDigitSixToNine);
            thirdDigitSixToNine.addChild(amPm);
            DigitTree secondDigitThreeToFive = new DigitTree(
                    KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5);
            firstDigitOne.addChild(secondDigitThreeToFive);
            DigitTree thirdDigitAfterThreeToFive = new DigitTree(
                    KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3,
                    KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7,
                    KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9);
            secondDigitThreeToFive.addChild(thirdDigitAfterThreeToFive);
            thirdDigitAfterThreeToFive.addChild(amPm);

            // Input starting with 2-9.
            DigitTree firstDigitTwoToNine = new DigitTree(
                    KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5,
                    KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9);
            digitTreeRoot.addChild(firstDigitTwoToNine);
            firstDigitTwoToNine.addChild(amPm);
            DigitTree minuteFirstDigit = new DigitTree(
                    KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2,
                    KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5);
            firstDigitTwoToNine.addChild(minuteFirstDigit);
            DigitTree minuteSecondDigit = new DigitTree(
                    KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3,
                    KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7,
                    KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9);
            minuteFirstDigit.addChild(minuteSecondDigit);
            minuteSecondDigit.addChild(amPm);
        }
    }

    /**
     * Reads typedTimes from the end: the last key is the minute ones digit, then the minute tens,
     * the hour ones and the hour tens. Keys beyond four are ignored, and missing parts stay -1.
     * Example: keys 1,2,3,0 give minute 0, then 30, then hour 2, then 12, returning {12, 30, -1}.
     */
    private int[] getEnteredTime(Boolean[] enteredZeroStart) {
        int amOrPm = -1;
        int startIndex = 1;
        // A complete AM/PM entry ends with the AM or PM key, so the digits start one position
        // earlier and that key sets the third value.
        if (!is24HourView && isTypedTimeFullyLegal()) {
            int keyCode = typedTimes.get(typedTimes.size() - 1);
            if (keyCode == getAmOrPmKeyCode(AM)) {
                amOrPm = AM;
            } else if (keyCode == getAmOrPmKeyCode(PM)) {
                amOrPm = PM;
            }
            startIndex = 2;
        }
        int minute = -1;
        int hour = -1;
        for (int i = startIndex; i <= typedTimes.size(); i++) {
            int val = getValFromKeyCode(typedTimes.get(typedTimes.size() - i));
            if (i == startIndex) {
                minute = val;
            } else if (i == startIndex + 1) {
                minute += 10 * val;
                // enteredZeroStart records an explicit leading zero, so updateDisplay can format
                // with %02d instead of a padded blank.
                if (enteredZeroStart != null && val == 0) {
                    enteredZeroStart[1] = true;
                }
            } else if (i == startIndex + 2) {
                hour = val;
            } else if (i == startIndex + 3) {
                hour += 10 * val;
                if (enteredZeroStart != null && val == 0) {
                    enteredZeroStart[0] = true;
                }
            }
        }
        return new int[]{hour, minute, amOrPm};
    }

    /**
     * Check if the time that has been typed so far is completely legal, as is.
     */
    private boolean isTypedTimeFullyLegal() {
        if (is24HourView) {
            // For 24-hour mode, the time is legal if the hours and minutes are each legal.
            int[] values = getEnteredTime(null);
            return (values[0] >= 0 && values[1] >= 0 && values[1] < 60);
        } else {
            // For AM/PM mode, the time is legal if it contains an AM or PM, as all minutes are legal.
            return (typedTimes.contains(getAmOrPmKeyCode(AM)) || typedTimes.contains(getAmOrPmKeyCode(PM)));
        }
    }

    /**
     * Callers check that the list is non-empty first. The int argument makes this a removal by
     * index, and the removed key code is returned.
     */
    private int deleteLastTypedKey() {
        int deleted = typedTimes.remove(typedTimes.size() - 1);
        isTypedTimeFullyLegal();
        return deleted;
    }

    /**
     * Any value other than AM or PM, such as -1 from an incomplete entry, shows the placeholder.
     */
    private void updateAmPmDisplay(int amOrPm) {
        if (amOrPm == AM) {
            amPmLabel.setText(amText);
            AccessibilityUtil.tryAccessibilityAnnounce(timePicker, amText);
            amPmHitSpace.setContentDescription(amText);
        } else if (amOrPm == PM) {
            amPmLabel.setText(pmText);
            AccessibilityUtil.tryAccessibilityAnnounce(timePicker, pmText);
            amPmHitSpace.setContentDescription(pmText);
        } else {
            amPmLabel.setText(placeholderText);
        }
    }

    /**
     * 24-hour text is zero-padded to two digits. 12-hour text maps 13 to 1 and both 0 and 12 to
     * 12.
     */
    private void updateHourText(int hour, boolean announce) {
        String hourFormat;
        if (is24HourView) {
            hourFormat = "%02d";
        } else {
            hourFormat = "%d";
            hour = hour % 12;
            if (hour == 0) {
                hour = 12;
            }
        }
        String text = String.format(hourFormat, hour);
        hoursText.setText(text);
        hourSpaceText.setText(text);
        if (announce) {
            AccessibilityUtil.tryAccessibilityAnnounce(timePicker, text);
        }
    }

    private void updateMinuteText(int minute) {
        // A minute value of 60 is shown as 00.
        if (minute == 60) {
            minute = 0;
        }
        String text = String.format(Locale.getDefault(), "%02d", minute);
        AccessibilityUtil.tryAccessibilityAnnounce(timePicker, text);
        minutesText.setText(text);
        minutesSpaceText.setText(text);
    }

    private void tryStartingKbMode(int keyCode) {
        // Keyboard mode starts only if the picker gives up input and then either no key is given
        // (-1 on restore) or the key is accepted. If the picker refuses, the key is not processed.
        if (timePicker.trySettingInputEnabled(false) && (keyCode == -1 || processKeyDown(keyCode))) {
            inKeyboardMode = true;
            updateDisplay(false);
        }
    }

    /**
     * The key is appended first, then the whole sequence is walked again from the root; a key that
     * cannot be reached is removed and false is returned. Example: after 2,4 a 6 is accepted as
     * 2:46, and a following 1 is rejected because that node has no children.
     */
    private boolean processKeyDown(int keyCode) {
        // No key is accepted once a 24-hour entry has four keys or an AM/PM entry is already
        // complete.
        if ((is24HourView && typedTimes.size() == 4) || (!is24HourView && isTypedTimeFullyLegal())) {
            return false;
        }
        // We're good, add the typed value to our list and procede.
        typedTimes.add(keyCode);

        DigitTree temp = digitTreeRoot;
        for (Integer digit : typedTimes) {
            temp = temp.canReach(digit);
            if (temp == null) {
                deleteLastTypedKey();
                return false;
            }
        }
        int val = getValFromKeyCode(keyCode);
        AccessibilityUtil.tryAccessibilityAnnounce(timePicker, String.format("%d", val));

        if (isTypedTimeFullyLegal()) {
            // Pad a short AM/PM entry with zero minutes.
            if (!is24HourView && typedTimes.size() <= 3) {
                typedTimes.add(typedTimes.size() - 1, KeyEvent.KEYCODE_0);
                typedTimes.add(typedTimes.size() - 1, KeyEvent.KEYCODE_0);
            }
        }
        return true;
    }

    /**
     * Returns -1 for any non-digit key, such as an AM or PM key.
     */
    private static int getValFromKeyCode(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
                return 0;
            case KeyEvent.KEYCODE_1:
                return 1;
            case KeyEvent.KEYCODE_2:
                return 2;
            case KeyEvent.KEYCODE_3:
                return 3;
            case KeyEvent.KEYCODE_4:
                return 4;
            case KeyEvent.KEYCODE_5:
                return 5;
            case KeyEvent.KEYCODE_6:
                return 6;
            case KeyEvent.KEYCODE_7:
                return 7;
            case KeyEvent.KEYCODE_8:
                return 8;
            case KeyEvent.KEYCODE_9:
                return 9;
            default:
                return -1;
        }
    }

    /**
     * Get out of keyboard mode. If there is nothing in typedTimes, revert to TimePicker's time.
     * If not, use the values from the typed times.
     */
    private void finishKbMode(boolean updateDisplays) {
        inKeyboardMode = false;
        // Typed values are pushed into the picker and the list is emptied, so later reads use the
        // picker's time. An empty list keeps the picker's time.
        if (!typedTimes.isEmpty()) {
            int[] values = getEnteredTime(null);
            timePicker.setTime(values[0], values[1]);
            if (!is24HourView) {
                timePicker.setAmOrPm(values[2]);
            }
            typedTimes.clear();
        }
        // Enter passes false because the screen finishes right away; the other callers redraw and
        // re-enable picker input.
        if (updateDisplays) {
            updateDisplay(false);
            timePicker.trySettingInputEnabled(true);
        }
    }

    // Show either the picker's time or the typed text
    private void updateDisplay(boolean allowEmptyDisplay) {
        if (!allowEmptyDisplay && typedTimes.isEmpty()) {
            int hour = timePicker.getHours();
            int minute = timePicker.getMinutes();
            updateHourText(hour, true);
            updateMinuteText(minute);
            if (!is24HourView) {
                updateAmPmDisplay(hour < 12 ? AM : PM);
            }
            setCurrentItemShowing(timePicker.getCurrentItemShowing(), true, true, true);
        } else {
            Boolean[] enteredZeros = {false, false};
            int[] values = getEnteredTime(enteredZeros);
            String hourFormat = enteredZeros[0] ? "%02d" : "%2d";
            String minuteFormat = enteredZeros[1] ? "%02d" : "%2d";
            String hourStr = (values[0] == -1) ? placeholderText : String.format(hourFormat, values[0]).replace(' ', paddingChar);
            String minuteStr = (values[1] == -1) ? placeholderText : String.format(minuteFormat, values[1]).replace(' ', paddingChar);
            hoursText.setText(hourStr);
            hourSpaceText.setText(hourStr);
            // Typed text is drawn in the unselected color for both labels, since neither picker
            // part is being edited.
            hoursText.setTextColor(unselectedColor);
            minutesText.setText(minuteStr);
            minutesSpaceText.setText(minuteStr);
            minutesText.setTextColor(unselectedColor);
            if (!is24HourView) {
                updateAmPmDisplay(values[2]);
            }
        }
    }

    /**
     * Handles only key-up events. Digits build an entry, Delete removes a key, Tab ends an entry,
     * and Enter, Escape and Back close the screen.
     */
    private class RootKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return false;
            }

            switch (keyCode) {
                case KeyEvent.KEYCODE_DEL:
                    // Deleting announces the removed key. deletedKeyText is used as a format with
                    // one string argument. The method returns false even after a delete, so the
                    // event is not consumed.
                    if (inKeyboardMode && !typedTimes.isEmpty()) {
                        int deleted = deleteLastTypedKey();
                        String deletedKeyStr;
                        if (deleted == getAmOrPmKeyCode(AM)) {
                            deletedKeyStr = amText;
                        } else if (deleted == getAmOrPmKeyCode(PM)) {
                            deletedKeyStr = pmText;
                        } else {
                            deletedKeyStr = String.format("%d", getValFromKeyCode(deleted));
                        }
                        AccessibilityUtil.tryAccessibilityAnnounce(timePicker, String.format(deletedKeyText, deletedKeyStr));

                        updateDisplay(true);
                    }
                    return false;
                // Enter ignores an incomplete entry by consuming the key. Otherwise it applies the
                // entry to the picker and closes the screen with finish(); it does not call
                // saveAlarm.
                case KeyEvent.KEYCODE_ENTER:
                    if (inKeyboardMode) {
                        if (!isTypedTimeFullyLegal()) {
                            return true;
                        }

                        finishKbMode(false);
                    }
                    if (timeSetListener != null) {
                        timeSetListener.onTimeSet(timePicker, timePicker.getHours(), timePicker.getMinutes());
                    }
                    finish();
                    return true;

                case KeyEvent.KEYCODE_ESCAPE:
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    return true;

                // Tab leaves keyboard mode only for a complete entry and consumes the key either
                // way while typing.
                case KeyEvent.KEYCODE_TAB:
                    if (inKeyboardMode) {
                        if (isTypedTimeFullyLegal()) {
                            finishKbMode(true);
                        }
                        return true;
                    }
                    return false;
                default:
                    break;
            }

            // Digits, and on the 12-hour clock the AM/PM keys, start or continue keyboard input.
            if ((keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
                    || !is24HourView && (keyCode == getAmOrPmKeyCode(AM) || keyCode == getAmOrPmKeyCode(PM))) {
                // The first digit clears any earlier keys and tries to enter keyboard mode with
                // that key.
                if (!inKeyboardMode) {
                    if (timePicker == null) {
                        return true;
                    }
                    typedTimes.clear();
                    tryStartingKbMode(keyCode);
                    return true;
                }
                // Later keys are added only if the tree accepts them, and the display is redrawn
                // only then.
                if (processKeyDown(keyCode)) {
                    updateDisplay(false);
                }
                return true;
            }
            return false;
        }
    }

    /**
     * AM 0 and PM 1 match the DateFormatSymbols indexes used for amText and pmText.
     */
    final private static int PM = 1;
    private static final int AM = 0;

    private boolean is24HourView;

    /**
     * Computes both key codes once, on first use, from the first position where the lowercase AM
     * and PM texts differ. The virtual keyboard map yields a down and an up event per character,
     * so four events put AM's key at index 0 and PM's at index 2. If there is no such result, both
     * codes stay -1 and the lookup runs again on the next call.
     */
    private int getAmOrPmKeyCode(int amOrPm) {
        if (amKeyCode == -1 || pmKeyCode == -1) {
            KeyCharacterMap kcm = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);

            String amChar;
            String pmChar;
            // The first character in which the AM and PM texts differ selects the key.
            for (int i = 0; i < Math.max(amText.length(), pmText.length()); i++) {
                amChar = amText.toLowerCase(Locale.getDefault()).substring(i, i + 1);
                pmChar = pmText.toLowerCase(Locale.getDefault()).substring(i, i + 1);
                if (!amChar.equals(pmChar)) {
                    KeyEvent[] events = kcm.getEvents(new char[]{amChar.toCharArray()[0], pmChar.toCharArray()[0]});
                    if (events != null && events.length == 4) {
                        amKeyCode = events[0].getKeyCode();
                        pmKeyCode = events[2].getKeyCode();
                    }
                    break;
                }
            }
        }
        if (amOrPm == AM) {
            return amKeyCode;
        } else if (amOrPm == PM) {
            return pmKeyCode;
        }
        return -1;
    }

    private boolean darkTheme;

    /**
     * Saves the picker's time, the part shown, keyboard mode and any typed keys, which onCreate
     * reads back on recreation. Nothing of this is written while timePicker is null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (timePicker != null) {
            outState.putInt(KEY_HOUR_OF_DAY, timePicker.getHours());
            outState.putInt(KEY_MINUTE, timePicker.getMinutes());
            outState.putBoolean(KEY_IS_24_HOUR_VIEW, is24HourView);
            outState.putInt(KEY_CURRENT_ITEM_SHOWING, timePicker.getCurrentItemShowing());
            outState.putBoolean(KEY_IN_KB_MODE, inKeyboardMode);
            if (inKeyboardMode) {
                outState.putIntegerArrayList(KEY_TYPED_TIMES, typedTimes);
            }
            outState.putBoolean(KEY_DARK_THEME, darkTheme);
        }
    }


    @Override
    public void onValueSelected(int pickerIndex, int newValue, boolean autoAdvance) {
        // The hour text is updated without its own announcement; one combined announcement
        // follows. On auto-advance it also names the minute view.
        if (pickerIndex == HOUR_INDEX) {
            updateHourText(newValue, false);
            String announcement = String.format("%d", newValue);
            if (announceEnabled && autoAdvance) {
                setCurrentItemShowing(MINUTE_INDEX, true, true, false);
                announcement += ". " + selectMinutesText;
            } else {
                timePicker.setContentDescription(hourPickerDescription + ": " + newValue);
            }

            AccessibilityUtil.tryAccessibilityAnnounce(timePicker, announcement);
        } else if (pickerIndex == MINUTE_INDEX) {
            updateMinuteText(newValue);
            timePicker.setContentDescription(minutePickerDescription + ": " + newValue);
        } else if (pickerIndex == AMPM_INDEX) {
            updateAmPmDisplay(newValue);
        } else if (pickerIndex == ENABLE_PICKER_INDEX) {
            // When the picker asks for input back, an incomplete typed entry is dropped before
            // leaving keyboard mode, so only a legal time reaches the picker.
            if (!isTypedTimeFullyLegal()) {
                typedTimes.clear();
            }
            finishKbMode(true);
        }
    }


    public void tryVibrate() {
        clockPickerHelper.tryVibrate();
    }

    /**
     * Any index other than HOUR_INDEX is treated as the minute view. The active label gets
     * selectedColor and pulses, after ANIMATION_DELAY when delayLabelAnimate is set. In 12-hour
     * mode the hour description uses hours modulo 12.
     */
    private void setCurrentItemShowing(int index, boolean animateCircle, boolean delayLabelAnimate,
                                       boolean announce) {
        timePicker.setCurrentItemShowing(index, animateCircle);

        TextView labelToAnimate;
        if (index == HOUR_INDEX) {
            int hours = timePicker.getHours();
            if (!is24HourView) {
                hours = hours % 12;
            }
            timePicker.setContentDescription(hourPickerDescription + ": " + hours);
            if (announce) {
                AccessibilityUtil.tryAccessibilityAnnounce(timePicker, selectHoursText);
            }
            labelToAnimate = hoursText;
        } else {
            int minutes = timePicker.getMinutes();
            timePicker.setContentDescription(minutePickerDescription + ": " + minutes);
            if (announce) {
                AccessibilityUtil.tryAccessibilityAnnounce(timePicker, selectMinutesText);
            }
            labelToAnimate = minutesText;
        }

        int hourColor = (index == HOUR_INDEX) ? selectedColor : unselectedColor;
        int minuteColor = (index == MINUTE_INDEX) ? selectedColor : unselectedColor;
        hoursText.setTextColor(hourColor);
        minutesText.setTextColor(minuteColor);

        ObjectAnimator pulseAnimator = AccessibilityUtil.getPulseAnimator(labelToAnimate, 0.85f, 1.1f);
        if (delayLabelAnimate) {
            pulseAnimator.setStartDelay(ANIMATION_DELAY);
        }
        pulseAnimator.start();
    }

}
