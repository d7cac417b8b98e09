/*
 * Labels the device's active connection for events by reading its transports from
 * ConnectivityManager.
 */
package vn.seldalia.sdk.tracking.game.help;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import vn.seldalia.sdk.tracking.game.feat.ConfigTracking;

public class UtilsExt {
    /**
     * The device's current connection: wifi, cellular, other, or none when offline.
     */
    public static String getConnectionType() {
        // Uses the Context from ConfigTracking, which must already be set.
        ConnectivityManager manager = (ConnectivityManager) ConfigTracking.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        // No capabilities means there is no usable active network, as when offline, which gives
        // none.
        if (capabilities == null) {
            return "none";
        }
        // Wifi is checked first, so a network that reports both wifi and cellular counts as wifi;
        // anything else with capabilities, such as ethernet, gives other.
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "wifi";
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "cellular";
        }
        return "other";
    }
}
