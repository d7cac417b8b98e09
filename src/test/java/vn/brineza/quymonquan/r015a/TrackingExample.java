/*
 * Manual run of the whole path against a real hub. It configures ConfigTracking, starts the timer
 * and tracks one event per comma-separated name in the events property. It then advances
 * Robolectric's paused main looper one second at a time for 35 seconds while the real threads
 * upload. Finally it prints how many saved events left the file. With no events property, split
 * throws; with no hub property, the URL is null, so every upload fails and the events stay saved.
 */
package vn.brineza.quymonquan.r015a;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.UUID;

import vn.seldalia.sdk.tracking.game.domain.model.ConfigRequest;
import vn.seldalia.sdk.tracking.game.feat.ConfigTracking;
import vn.seldalia.sdk.tracking.game.feat.TrackingFactory;
import vn.seldalia.sdk.tracking.game.help.AppFileManager;
import vn.seldalia.sdk.tracking.game.model.SessionInfo;
import vn.seldalia.sdk.tracking.game.model.UserInfoTracking;

/**
 * The game's side: starts the SDK, tracks each name in -Devents and lets the timer upload them to
 * the hub at -Dhub, moving Robolectric's clock as the device would.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingExample {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        ConfigTracking config = ConfigTracking.getInstance();
        // The Context must be set first, since the file and connection code read it.
        config.setContext(RuntimeEnvironment.getApplication());
        config.setConfigRequest(new ConfigRequest(System.getProperty("hub")));
        SessionInfo session = new SessionInfo();
        session.setSessionId(UUID.randomUUID().toString());
        config.setSessionInfo(session);
        UserInfoTracking user = new UserInfoTracking();
        user.setUserId("player-1");
        config.setUserInfoTracking(user);

        TrackingFactory tracking = TrackingFactory.getInstance();
        tracking.initTimeTracking();
        for (String name : System.getProperty("events").split(",")) {
            JsonObject value = new JsonObject();
            value.addProperty("level", 1);
            tracking.trackingEvent(name, value);
            System.out.println("tracked " + name);
        }
        // This real sleep lets the tracking executor write the events to the file before they are
        // counted.
        Thread.sleep(500);
        int saved = AppFileManager.getInstance().loadEventsFromFile().size();
        // 35 one-second ticks pass the 30 seconds the tests tick for a timer upload after
        // initTimeTracking. The 100 ms sleeps give the network thread time to answer between
        // ticks.
        for (int second = 0; second < 35; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
        int left = AppFileManager.getInstance().loadEventsFromFile().size();
        // For example, 3 saved and 0 left prints "sent 3, still saved 0".
        System.out.println("sent " + (saved - left) + ", still saved " + left);
        // The tests show this ends the tracking executor and the handler thread.
        tracking.shutDownExecutor();
    }
}
