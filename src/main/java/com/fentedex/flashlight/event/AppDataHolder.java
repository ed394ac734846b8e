package com.fentedex.flashlight.event;

import com.fentedex.flashlight.model.TrafficSession;

/**
 * Event that carries a {@link TrafficSession}.
 */
public final class AppDataHolder {

    public TrafficSession dataSource;

    /**
     * Keeps the given reference; later changes to source show here.
     */
    public AppDataHolder(TrafficSession source) {
        this.dataSource = source;
    }
}
