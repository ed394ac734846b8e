/*
 * Listens for incoming SMS broadcasts and keeps the text, sender name and time of the latest
 * message. It opens MessageFlashActivity when the "message_flash_on" preference is true and
 * CallStateManager reports no active call. registerMessageReceiver must run before onAppClose,
 * which unregisters the receiver stored in the field. The getters return the stored fields, which
 * stay null until a message arrives.
 */
package com.fentedex.flashlight.callflash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.activity.MessageFlashActivity;
import com.fentedex.flashlight.util.LogUtils;
import com.fentedex.flashlight.util.TimeUtil;

public class SmsFlashManager implements ApplicationEx.AppCloseListener {
    private static SmsFlashManager instance;
    /**
     * These three fields are overwritten by each broadcast and read back through the getters.
     */
    private String messageContent;
    private String messageSenderName;
    private String messageTimestamp;
    private SmsReceiver receiver;

    private final class SmsReceiver extends BroadcastReceiver {
        private final String pduKey;

        private SmsReceiver() {
            this.pduKey = "pdus";
        }

        /**
         * The "pdus" extra is an array of raw byte[] PDUs, and a multipart message arrives as
         * several of them. The bodies are appended in order, so "Hel" and "lo" give "Hello".
         * Sender name and timestamp are overwritten for each PDU, so the last PDU's values remain.
         */
        public final void onReceive(Context context, Intent intent) {
            LogUtils.d("SmsFlash", "hello world");
            Bundle extras = intent.getExtras();
            if (extras != null) {
                Object[] objArr = (Object[]) extras.get("pdus");
                if (objArr != null && objArr.length > 0) {
                    SmsMessage[] smsMessageArr = new SmsMessage[objArr.length];
                    for (int i = 0; i < objArr.length; i++) {
                        smsMessageArr[i] = SmsMessage.createFromPdu((byte[]) objArr[i]);
                    }
                    StringBuffer stringBuffer = new StringBuffer();
                    for (SmsMessage smsMessage : smsMessageArr) {
                        stringBuffer.append(smsMessage.getMessageBody());
                        String originatingAddress = smsMessage.getOriginatingAddress();
                        // An empty lookup result falls back to the raw originating address.
                        String name = SmsFlashManager.lookupContactName(originatingAddress);
                        SmsFlashManager smsFlashManager = SmsFlashManager.this;
                        if (TextUtils.isEmpty(name)) {
                            name = originatingAddress;
                        }
                        smsFlashManager.messageSenderName = name;
                        SmsFlashManager.this.messageTimestamp = TimeUtil.getTimeString(smsMessage.getTimestampMillis());
                    }
                    SmsFlashManager.this.messageContent = stringBuffer.toString();
                    // The receiver's context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is
                    // needed to start an activity from it.
                    if (PreferenceStore.getBoolean("message_flash_on", false) && !CallStateManager.getInstance().isCalling()) {
                        Intent intent2 = new Intent(context, MessageFlashActivity.class);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent2);
                    }
                }
            }
        }
    }

    /**
     * Queries the PhoneLookup filter URI with the URI-encoded number and returns the first row's
     * display_name, or "" when there are no rows. Any Exception is logged and gives "". The cursor
     * is closed on each return path and before any Throwable is rethrown.
     */
    private static String lookupContactName(String str) {
        String str2;
        Cursor cursor = null;
        try {
            cursor = ApplicationEx.getInstance().getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(str)), new String[]{"display_name", "_id"}, null, null, null);
            str = cursor.moveToNext() ? cursor.getString(cursor.getColumnIndexOrThrow("display_name")) : "";
            if (cursor != null) {
                cursor.close();
                return str;
            }
            return str;
        } catch (Exception e) {
            LogUtils.error(e);
            str2 = "";
            if (cursor != null) {
                cursor.close();
                return str2;
            }
            return str2;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Locks on every call; the first call creates the instance but registers nothing.
     */
    public static SmsFlashManager getInstance() {
        synchronized (SmsFlashManager.class) {
            if (instance == null) {
                instance = new SmsFlashManager();
            }
        }
        return instance;
    }

    public String getMessageContent() {
        return this.messageContent;
    }

    public String getmMessageContactName() {
        return this.messageSenderName;
    }

    public String getmTimeStamp() {
        return this.messageTimestamp;
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * this depends on registerMessageReceiver having run first.
     */
    public void onAppClose() {
        ApplicationEx.getInstance().unregisterReceiver(this.receiver);
    }

    /**
     * Each call creates a new receiver and replaces the field, so onAppClose unregisters only the
     * latest one; the filter covers both the SMS_RECEIVED and the SMS_DELIVER actions.
     */
    public void registerMessageReceiver() {
        this.receiver = new SmsReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        intentFilter.addAction("android.provider.Telephony.SMS_DELIVER");
        ApplicationEx.getInstance().registerReceiver(this.receiver, intentFilter);
    }
}
