/*
 * Base activity for the app's screens. During creation it applies a language saved in shared
 * preferences to the resources, initializes the Facebook SDK, logs an analytics event named after
 * the activity, and reports retention. Its start/stop callbacks bracket Flurry sessions, and its
 * resume/pause callbacks switch Facebook app events on and off. Subclasses call super.onCreate
 * before inflating their layout, so the locale is already in place when their strings load. It
 * also offers view lookup and click-binding helpers, intent-extra checks, and a launcher for
 * MainActivity that passes the subclass's source type.
 */
package com.fentedex.flashlight.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlight.analytics.StatReporter;
import com.fentedex.flashlight.util.CommonUtil;
import com.fentedex.flashlightfk.R;

import java.util.Locale;

public class BaseActivity extends Activity {

    protected boolean flagEnabled = false;

    /**
     * Changes the shared Resources configuration in place and pushes it back with
     * updateConfiguration. Strings looked up afterwards resolve against the given locale; views
     * already inflated keep their text.
     */
    private void applyLocale(Locale locale) {

        Configuration conf = getResources().getConfiguration();
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
    }

    public void bindClickListener(int viewId, View.OnClickListener onClickListener) {
        findViewById(viewId).setOnClickListener(onClickListener);
    }

    /**
     * Binds the same listener to each id in array order. An id with no view in the current layout
     * makes findViewById return null, so the call throws there and later ids stay unbound.
     */
    public void bindClickListener(int viewIds[], View.OnClickListener onClickListener) {
        for (int viewId : viewIds) {
            bindClickListener(viewId, onClickListener);
        }
    }

    /**
     * True when the launching intent's KEY_CALL_FROM extra matches callFrom. Any exception while
     * reading the extra is swallowed and leaves from as null; how null compares is decided by
     * CommonUtil.equalsWithoutNull.
     */
    public boolean callFrom(String callFrom) {
        String from = null;
        try{
            from = getIntent().getStringExtra("KEY_CALL_FROM");
        } catch (Exception ignored){
        }
        return CommonUtil.equalsWithoutNull(from, callFrom);
    }

    /**
     * The public void (View) signature lets a layout's android:onClick attribute route a button to
     * the back action.
     */
    public void doBack(View v) {
        onBackPressed();
    }


    /**
     * Returns null when no view has the id. Otherwise the view is cast unchecked: the class
     * argument only fixes T, so a wrong type shows up as a ClassCastException where the caller
     * uses the result.
     */
    protected <T extends View> T findViewById(Class<T> clazz, int id) {
        View v = findViewById(id);
        if (v == null) {
            return null;
        } else {
            return (T) v;
        }
    }

    /**
     * Sent to MainActivity by startMainActivity; subclasses override it to tag where the main
     * screen was opened from, and this base returns -1.
     */
    protected int getSourceType() {
        return -1;
    }


    public View getView(int id) {
        return findViewById(id);
    }

    /**
     * Same lookup and unchecked cast as findViewById(Class, int), including the null result for an
     * unknown id.
     */
    protected <T extends View> T getView(Class<T> clazz, int id) {
        View v = findViewById(id);
        if (v == null) {
            return null;
        } else {
            return (T) v;
        }
    }

    /**
     * False when the need_back_to_main extra is absent.
     */
    public boolean needBackToMain() {
        return getIntent().getBooleanExtra("need_back_to_main", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // "default" is both the stored value meaning follow the device and the fallback when
            // nothing is stored. Each listed code builds a language-only Locale, and any other
            // stored value leaves the configuration untouched. Exceptions are swallowed, so a bad
            // preference never stops creation.
            String my_preLogined_language = getSharedPreferences("com.flashlight_pref", 0).getString("language", "default");
            if (my_preLogined_language.equals("default")) {
                // Keeps only the device's language, dropping its country; for example a device
                // locale of en_US becomes new Locale("en").
                applyLocale(new Locale(Locale.getDefault().getLanguage()));
            } else if (my_preLogined_language.equals("en")) {
                applyLocale(new Locale("en"));
            } else if (my_preLogined_language.equals("zh")) {
                applyLocale(new Locale("zh"));
            } else if (my_preLogined_language.equals("ja")) {
                applyLocale(new Locale("ja"));
            } else if (my_preLogined_language.equals("es")) {
                applyLocale(new Locale("es"));
            } else if (my_preLogined_language.equals("it")) {
                applyLocale(new Locale("it"));
            } else if (my_preLogined_language.equals("pt")) {
                applyLocale(new Locale("pt"));
            } else if (my_preLogined_language.equals("hi")) {
                applyLocale(new Locale("hi"));
            } else if (my_preLogined_language.equals("ar")) {
                applyLocale(new Locale("ar"));
            } else if (my_preLogined_language.equals("fr")) {
                applyLocale(new Locale("fr"));
            } else if (my_preLogined_language.equals("de")) {
                applyLocale(new Locale("de"));
            } else if (my_preLogined_language.equals("tr")) {
                applyLocale(new Locale("tr"));
            }else if (my_preLogined_language.equals("vi")) {
                applyLocale(new Locale("vi"));
            }else if (my_preLogined_language.equals("ru")) {
                applyLocale(new Locale("ru"));
            }else if (my_preLogined_language.equals("in")) {
                applyLocale(new Locale("in"));
            }else if (my_preLogined_language.equals("ko")) {
                applyLocale(new Locale("ko"));
            }
        } catch (Exception e) {
        }

        // Runs on every activity creation, before the AppEventsLogger calls made in onResume and
        // onPause.
        FacebookSdk.sdkInitialize(getApplicationContext());
        try {
            PackageManager packageManager = getPackageManager();
            ComponentName comp = getComponentName();
            ActivityInfo activityInfo = packageManager.getActivityInfo(comp, 0);
            // The activity's own label is used when it is non-empty and differs from app_name.
            // Otherwise the simple class name is used, e.g.
            // "com.fentedex.flashlight.activity.WebBrowserActivity" gives "WebBrowserActivity";
            // with no dot, lastIndexOf returns -1 and the whole name is kept.
            String mTitle = activityInfo.loadLabel(packageManager).toString();
            String mCompare = getResources().getString(R.string.app_name);
            if (mTitle != null && !"".equals(mTitle) && !mCompare.equals(mTitle)) {
                Analytics.logEvent(mTitle);
            } else {
                mTitle = activityInfo.name;
                mTitle = mTitle.substring(mTitle.lastIndexOf(".") + 1);
                Analytics.logEvent(mTitle);
            }
        } catch (Exception e) {
        }

        // Runs on every creation, even when the event logging above threw.
        StatReporter.reportRetention();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with activateApp in onResume, so app events cover only the time the activity is
        // in the foreground.
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop, so each visible span of the activity is one Flurry
        // session.
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Starts MainActivity on top of this one without finishing it, passing getSourceType() under
     * MAIN_COUNT_TYPE.
     */
    public void startMainActivity() {
        Intent it = new Intent(this, MainActivity.class);
        it.putExtra("MAIN_COUNT_TYPE", getSourceType());
        startActivity(it);
    }

}
