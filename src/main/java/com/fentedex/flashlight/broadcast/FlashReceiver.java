package com.fentedex.flashlight.broadcast;

import android.content.Context;
import android.content.Intent;

import com.fentedex.flashlight.service.FentedexService;
import com.fentedex.flashlight.util.LogUtils;

public class FlashReceiver extends BootServiceReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // All needed services are started first. Then this broadcast's extras go to
        // FentedexService, with a FlashReceiver flag added.
        super.onReceive(context, intent);
        LogUtils.e("receiver", "123");
        Intent myService = new Intent(context, FentedexService.class);
        myService.putExtra("FlashReceiver", true);
        myService.putExtras(intent.getExtras());
        context.startService(myService);
    }
}
