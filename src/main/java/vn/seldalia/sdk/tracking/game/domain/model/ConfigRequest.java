/*
 * Immutable holder of the URL that HubRepository opens a POST connection to for each upload.
 */
package vn.seldalia.sdk.tracking.game.domain.model;

/**
 * Where uploads go. The caller gives the hub's address.
 */
public class ConfigRequest {
    private final String url;

    public ConfigRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
