/*
 * Builds a list of running processes as ConfigItem entries, with the pid in count, the process
 * name in name and the memory size from AppManagerUtil in time. On Android N and later the entries
 * come from ActivityManager's running services; on older versions the ps command is run and each
 * output line is parsed. isMainProcess separately checks whether the caller runs in the app's main
 * process.
 */
package com.fentedex.flashlight.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.model.ConfigItem;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Process related util, including the getRunningAppList method, and such.
 */
public final class ProcessUtil {
    /**
     * Get process information, try to access the system
     *
     * @param exception Whether to skip system processes
     * @return Process list
     */
    public static ArrayList<ConfigItem> getRunningAppList(boolean exception) {
        BufferedReader bufferedReader = null;
        Process process = null;
        Context context = ApplicationEx.getInstance();
        ArrayList<ConfigItem> list = new ArrayList<ConfigItem>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Integer.MAX_VALUE as the limit drops no services; there is one entry per service, so
            // a process running several services can appear more than once.
            List<ActivityManager.RunningServiceInfo> processInfos = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo info : processInfos) {
                // When exception is true, entries whose process name AppManagerUtil reports as a
                // system app are skipped.
                if (exception && AppManagerUtil.isSystemApp(info.process)) {
                    continue;
                }
                ConfigItem task = new ConfigItem();
                task.count = info.pid;
                task.name = info.process;
                task.time = AppManagerUtil.getMemorySizebyPid(context, info.pid);
                list.add(task);
            }
        } else {
            DataOutputStream os = null;
            try {
                String command = "ps";
                // Runs ps; its output is read in the finally block, and the process is waited for
                // once all of it is read, so ps never blocks on a full pipe.
                process = Runtime.getRuntime().exec(command);
                os = new DataOutputStream(process.getOutputStream());
                bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                os.flush();
            } catch (Exception e) {
            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }

                    // Parsing sits in finally, so it also runs when exec threw; bufferedReader is
                    // then null, the readLine call throws, and the outer catch returns an empty
                    // list.
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        try {
                            // With exception set, only lines whose lowercase form starts with u0
                            // are kept, and a line ending in ps is dropped.
                            if (exception && (!line.toLowerCase().startsWith("u0") || line.endsWith("ps"))) {
                                continue;
                            }
                            // Collapsing whitespace runs makes split yield one token per column:
                            // for "u0_a57   1234   300 ... com.app", items[1] is "1234" and the
                            // last token "com.app" is the name.
                            line = line.replaceAll("\\s+", " ");
                            ConfigItem task = new ConfigItem();
                            String[] items = line.split(" ");
                            task.name = items[items.length - 1];
                            // A header line such as "USER PID ..." throws NumberFormatException
                            // here and is skipped by the inner catch.
                            task.count = Integer.valueOf(items[1]);
                            task.time = AppManagerUtil.getMemorySizebyPid(context, task.count);
                            list.add(task);
                        } catch (Exception localException) {
                        }
                    }
                    // Waits only after the whole output has been read, then destroys the process.
                    process.waitFor();
                    process.destroy();
                } catch (Exception localException) {
                }
            }
        }
        return list;
    }

    /**
     * Check if it is a process of the Main program
     *
     * @return is or not
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String pkgName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            // The name match excludes the app's other named processes, and the pid match ensures
            // the entry is this very process.
            if (info.processName.equals(pkgName) && info.pid == android.os.Process.myPid()) {
                return true;
            }
        }
        return false;
    }
}
