/*
 * Restarts the app by starting the activity for an ALIVE intent action whenever a repeating check
 * finds no running process named exactly the package name. onCreate registers that check with the
 * shared scheduler and onDestroy removes it, so both calls must receive the same Runnable field.
 */
package thirdparty.daemon;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fentedex.flashlight.executor.TaskScheduler;

public class DaemonService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        TaskScheduler.scheduleTaskAtFixedRateIgnoringTaskRunningTime(60000,
                30000*10,
                keepAliveTask);
    }

    // Relaunches the app through its ALIVE action when no process with the app's package name is running
    private Runnable keepAliveTask = new Runnable() {
        @Override
        public void run() {
            ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
            boolean alive = false;
            for(ActivityManager.RunningAppProcessInfo item : am.getRunningAppProcesses()){
                // Only an exact match counts, so a process named the package name plus a suffix
                // does not mark the app alive.
                if(item.processName.equals(getPackageName())){
                    alive = true;break;
                }
            }
            if (!alive){
                Intent intent = new Intent("com.fentedex.flashlight.action.ALIVE");
                // Needed because startActivity is called from a Service context rather than an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        TaskScheduler.removeScheduledTask(keepAliveTask);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the system kills this service, it is not recreated until something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
