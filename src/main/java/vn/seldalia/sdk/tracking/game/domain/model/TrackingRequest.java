/*
 * Upload body: Gson writes only the events list, as {"events":[...]} in list order, since the
 * transient config is skipped. HubRepository reads the URL from that config separately to open the
 * connection.
 */
package vn.seldalia.sdk.tracking.game.domain.model;

import java.util.List;

/**
 * One upload: the events of a chunk, sent as JSON. The config only tells where it goes.
 */
public class TrackingRequest {
    private final transient ConfigRequest configRequest;
    private final List<EventInfoTracking> events;

    public TrackingRequest(ConfigRequest configRequest, List<EventInfoTracking> events) {
        this.configRequest = configRequest;
        this.events = events;
    }

    public ConfigRequest getConfigRequest() {
        return configRequest;
    }
}
