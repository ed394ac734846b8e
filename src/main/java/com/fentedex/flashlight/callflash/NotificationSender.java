/*
 * Builds and posts four kinds of notification, each with a custom RemoteViews layout inside a
 * NotificationCompat builder, and each with a tap action wrapped in a one-shot PendingIntent. Each
 * kind uses its own notification id (16, 2, 4, 8). Posting a kind again replaces that kind's
 * earlier notification and leaves the others showing. Callers reach it through getInstance, which
 * uses double-checked locking on a volatile field, though the constructor is public as well.
 */
package com.fentedex.flashlight.callflash;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.activity.BatterySaveActivity;
import com.fentedex.flashlight.activity.CallFlashShowActivity;
import com.fentedex.flashlight.activity.ClockThemeActivity;
import com.fentedex.flashlight.activity.LightClockMainActivity;
import com.fentedex.flashlightfk.R;
import com.fentedex.flashlight.util.ResourceUtils;
import com.fentedex.flashlight.util.TimeUtil;

public class NotificationSender {
    /**
     * volatile lets the unlocked first check in getInstance see a fully built instance.
     */
    private static volatile NotificationSender instance;
    public NotificationManager notificationManager;
    /**
     * Taken from the application at construction and used for every intent and pending intent
     * below.
     */
    private Context context = ApplicationEx.getInstance();

    public NotificationSender() {
        notificationManager = (NotificationManager) ApplicationEx.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationSender getInstance() {
        if (instance == null) {
            synchronized (NotificationSender.class) {
                if (instance == null) {
                    instance = new NotificationSender();
                }
            }
        }
        return instance;
    }

    public void sendCallShowNotification() {

        // The current time cut to an int gives a request code that differs between posts, so
        // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier pending intent. The cut
        // can yield a negative number.
        int requestCode = (int) System.currentTimeMillis();
        Intent intent = new Intent(context, CallFlashShowActivity.class);
        intent.putExtra("KEY_CALL_FROM", "NOTIFY_CALL_SHOW");
        intent.putExtra("ENTER_TYPE", 17);
        // FLAG_ONE_SHOT lets the pending intent fire once. FLAG_UPDATE_CURRENT replaces the extras
        // of a matching existing one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

        RemoteViews rv = new RemoteViews(ApplicationEx.getInstance().getPackageName(),
                R.layout.layout_notify_common_one_line);
        rv.setImageViewResource(R.id.iv_icon, R.drawable.ic_launcher);
        rv.setTextViewText(R.id.tv_notification_content, ResourceUtils.getString(
                R.string.notify_title_call_show));
        rv.setTextViewText(R.id.tv_action, ResourceUtils.getString(R.string.text_view));
        rv.setTextColor(R.id.tv_action, ResourceUtils.getColor(R.color.white));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.flash_icon_small)
                .setAutoCancel(true)
                .setContent(rv)
                .setContentIntent(contentIntent);

        // Id 16 is used only by this notification kind.
        notificationManager.notify(16, builder.build());
    }

    public void sendLowBatteryNotification() {

        // A fixed request code here, unlike the other methods, means a repeat post matches and
        // updates the same pending intent.
        int requestCode = 2;
        Intent intent = new Intent(context, BatterySaveActivity.class);
        intent.putExtra("KEY_CALL_FROM", "NOTIFY_LOW_BATTERY");
        intent.putExtra("need_back_to_main", true);
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

        // This layout is posted as it stands; no text or image is set on it in code.
        RemoteViews rv = new RemoteViews(ApplicationEx.getInstance().getPackageName(), R.layout.layout_notify_low_battery);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_low_battery_small)
                .setAutoCancel(true)
                .setContent(rv)
                .setContentIntent(contentIntent);

        notificationManager.notify(2, builder.build());
    }

    public void sendMissedAlarmClock(int alarmHour, int alarmMinute) {
        int requestCode = (int) System.currentTimeMillis();
        Intent intent = new Intent(context, LightClockMainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

        RemoteViews rv = new RemoteViews(ApplicationEx.getInstance().getPackageName(),
                R.layout.layout_notify_common_one_line);
        rv.setImageViewResource(R.id.iv_icon, R.drawable.ic_light_clock);
        // The formatted time is passed to String.format with the missed_clock string, so that
        // string needs one placeholder to show it.
        String time = TimeUtil.getTimeTag(alarmHour, alarmMinute);
        rv.setTextViewText(R.id.tv_notification_content, String.format(ResourceUtils.getString(R.string.missed_clock), time));
        rv.setTextViewText(R.id.tv_action, ResourceUtils.getString(R.string.text_view));
        rv.setTextColor(R.id.tv_action, ResourceUtils.getColor(R.color.white));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_light_clcock_white)
                .setAutoCancel(true)
                .setContent(rv)
                .setContentIntent(contentIntent);

        notificationManager.notify(4, builder.build());
    }

    public void sendTurnOffAlarmClock() {
        int requestCode = (int) System.currentTimeMillis();
        // Tapping sends a broadcast with ClockThemeActivity.turnOffAction rather than opening an
        // activity; the intent names only the action, with no target class.
        Intent intent = new Intent(ClockThemeActivity.turnOffAction);
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

        RemoteViews rv = new RemoteViews(ApplicationEx.getInstance().getPackageName(),
                R.layout.layout_notify_common_one_line);
        rv.setImageViewResource(R.id.iv_icon, R.drawable.ic_light_clock);
        rv.setTextViewText(R.id.tv_notification_content, ResourceUtils.getString(R.string.text_alarm_clock));
        rv.setTextViewText(R.id.tv_action, ResourceUtils.getString(R.string.close_alarm));
        rv.setTextColor(R.id.tv_action, ResourceUtils.getColor(R.color.white));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_light_clcock_white)
                .setAutoCancel(true)
                .setContent(rv)
                .setContentIntent(contentIntent);

        // Id 8 here and id 4 in sendMissedAlarmClock keep the two alarm notifications separate
        // even though they share a layout.
        notificationManager.notify(8, builder.build());
    }
}
