/*
 * Returns greenrobot EventBus's process-wide default instance through a static accessor; the
 * private constructor stops instantiation.
 */
package com.selbevia.qzc.config;

import de.greenrobot.event.EventBus;

public class BusProvider {
    private static final EventBus eventBus = new EventBus();

    public static EventBus getEventBusInstance() {
        return EventBus.getDefault();
    }

    private BusProvider() {
    }
}
