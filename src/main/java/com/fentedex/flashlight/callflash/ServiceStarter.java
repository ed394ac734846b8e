/*
 * Checks whether one of four app services is running and, if not, starts it with an explicit
 * Intent. An integer id is turned by the SparseArray into the class name compared against
 * ActivityManager's running-service list, and by a switch into the Intent target, so both must
 * list the same ids. startAllServiceIfNeed walks the map and forces a start for each missing
 * service, with no extras.
 */
package com.fentedex.flashlight.callflash;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.fentedex.flashlight.service.ForegroundToolBarService;
import com.fentedex.flashlight.service.KernelService;
import com.fentedex.flashlight.service.FentedexService;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import thirdparty.daemon.RemoteService;

public final class ServiceStarter {

    /**
     * Double-brace initialization: an anonymous SparseArray subclass fills ids 1 to 4 in its
     * instance initializer.
     */
    private static SparseArray<String> serviceClassNames = new SparseArray<String>() {
        {
            put(1, FentedexService.class.getName());
            put(2, KernelService.class.getName());
            put(3, RemoteService.class.getName());
            put(4, ForegroundToolBarService.class.getName());
        }
    };

    /**
     * Iterates by index and reads each key with keyAt, so ids added to the map are picked up
     * without touching this loop.
     */
    public static void startAllServiceIfNeed(Context context) {
        int length = serviceClassNames.size();
        for (int i = 0; i < length; ++i) {
            startServiceIfNeed(context, serviceClassNames.keyAt(i), null);
        }
    }

    /**
     * For service control
     *
     * @param context
     * @param serviceId 1 = {@link FentedexService}; 2 = {@link KernelService};
     * @return false for service was stopped; true for service was running
     */
    public static boolean startServiceIfNeed(Context context, int serviceId, Map<String, String> extrasMap) {
        return startServiceIfNeed(context, serviceId, extrasMap, true);
    }

    /**
     * With force false this only checks status. The result is the state found before any start
     * attempt, so a service started by this call is still reported as false.
     */
    public static boolean startServiceIfNeed(Context context, int serviceId, Map<String, String> extrasMap,
                                             boolean force) {
        boolean isServiceRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every entry the system will return; on recent Android
        // versions that list covers only this app's own services.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        String serviceClassName = serviceClassNames.get(serviceId, "");

        // Check service status
        Iterator<ActivityManager.RunningServiceInfo> it = serviceList.iterator();
        while (it.hasNext()) {
            ActivityManager.RunningServiceInfo info = it.next();
            // A match needs the process name to equal the package name and the class name to
            // match. A service running in a differently named process is not counted, so it gets a
            // start request when force is true.
            if (info.process.equals(context.getPackageName())) {
                if (info.service.getClassName().equals(serviceClassName)) {
                    isServiceRunning = true;
                    break;
                }
            }
        }

        if (!isServiceRunning && force) {
            // service was stopped
            Intent serviceIntent = null;
            // Ids outside 1 to 4 build no Intent, so nothing is started for them.
            switch (serviceId) {
                case 1:
                    serviceIntent = new Intent(context, FentedexService.class);
                    break;
                case 2:
                    serviceIntent = new Intent(context, KernelService.class);
                    break;
                case 3:
                    serviceIntent = new Intent(context, RemoteService.class);
                    break;
                case 4:
                    serviceIntent = new Intent(context, ForegroundToolBarService.class);
                    break;
                default:
                    break;
            }

            if (serviceIntent != null) {
                if (extrasMap != null) {
                    // Extras are copied as String values; a null map adds none.
                    for (Map.Entry<String, String> entry : extrasMap.entrySet()) {
                        serviceIntent.putExtra(entry.getKey(), entry.getValue());
                    }
                }

                context.startService(serviceIntent);
            }
        }

        return isServiceRunning;
    }


}
