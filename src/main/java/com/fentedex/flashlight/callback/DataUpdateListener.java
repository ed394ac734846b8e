package com.fentedex.flashlight.callback;

import com.fentedex.flashlight.model.TrafficSession;

public interface DataUpdateListener {
    void updateData(TrafficSession t);
}
