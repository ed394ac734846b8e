package thirdparty.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver of the keep-alive pair in process :base, beside RemoteService. The daemon only
 * needs it to exist in that process; it does nothing itself.
 */
public class BaseRunReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
