/*
 * Starts PBLeadActivity or PCLeadActivity from the application context. The new-task flag is
 * needed because there is no calling activity. The clear-top flag removes any activities stacked
 * above an existing copy of the target.
 */
package com.fentedex.flashlight.callflash;

import android.content.Intent;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.activity.PBLeadActivity;
import com.fentedex.flashlight.activity.PCLeadActivity;

public final class LeadActivityLauncher {
    public static void startPbAdDataActivity() {
        Intent intent = new Intent(ApplicationEx.getInstance(), PBLeadActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ApplicationEx.getInstance().startActivity(intent);
    }

    public static void startPcAdDataActivity() {
        Intent intent = new Intent(ApplicationEx.getInstance(), PCLeadActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ApplicationEx.getInstance().startActivity(intent);
    }
}
