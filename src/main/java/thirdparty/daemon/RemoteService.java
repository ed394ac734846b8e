/*
 * Asks ServiceStarter to start the app's services when this service is created and again on every
 * bind; it offers no binder to clients.
 */
package thirdparty.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.callflash.ServiceStarter;

public class RemoteService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        ServiceStarter.startAllServiceIfNeed(ApplicationEx.getInstance());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A client that only binds, without starting, still triggers the start.
        ServiceStarter.startAllServiceIfNeed(ApplicationEx.getInstance());
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
