/*
 * Sends a TrackingRequest as a JSON POST and reports the outcome through a callback. trackingEvent
 * only queues the work on a single-thread executor, so uploads run one at a time in call order.
 * The callback runs on that network thread, not on the caller's thread. post opens the connection
 * to the config's URL, writes the Gson body and maps the HTTP status to a boolean; an IOException
 * is logged and becomes false.
 */
package vn.seldalia.sdk.tracking.game.domain.repository.tracking;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import vn.seldalia.sdk.tracking.game.callback.Consumer;
import vn.seldalia.sdk.tracking.game.domain.model.TrackingRequest;
import vn.seldalia.sdk.tracking.game.help.LogExt;

/**
 * Uploads to the tracking hub. Requests run on this class's own thread; the consumer gets true
 * on a 2xx status, false on any other status or an I/O failure.
 */
public class HubRepository {
    private static final String TAG = "HubRepository";
    private static HubRepository instance;
    private final ExecutorService networkExecutor = Executors.newSingleThreadExecutor();
    private final Gson gson = new Gson();

    public static synchronized HubRepository getInstance() {
        if (instance == null) {
            instance = new HubRepository();
        }
        return instance;
    }

    public void trackingEvent(TrackingRequest request, Consumer<Boolean> consumer) {
        networkExecutor.execute(() -> consumer.accept(post(request)));
    }

    private boolean post(TrackingRequest request) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getConfigRequest().getUrl()).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Ten seconds each for connecting and for reading the reply, which bounds how long a
            // silent hub holds the single network thread and delays every queued upload behind it.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            // The body must be complete and the stream closed before getResponseCode, which sends
            // the request and waits for the reply.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(gson.toJson(request).getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            LogExt.logI(TAG, "hub status: " + status);
            // Only 2xx counts: 204 gives true, while a redirect such as 301 or an error such as
            // 500 gives false.
            return status >= 200 && status < 300;
        } catch (IOException e) {
            LogExt.logE(TAG, "upload failed: " + e);
            return false;
        } finally {
            // Null when the URL failed before a connection object existed, for example a malformed
            // or null URL.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
