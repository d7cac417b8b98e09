/*
 * Robolectric tests of TrackingFactory's path from trackingEvent to the saved file and the hub. An
 * in-process HttpServer on a free loopback port records each upload's events array. It answers 500
 * when the body holds the quoted string "refused", and 200 otherwise. The tests mix two clocks:
 * Robolectric's paused main looper, moved with idleFor, drives timers and retry delays, while the
 * tracking executor, the handler thread and HubRepository's thread run for real. So the helpers
 * wait on executor barriers, latches or polling. Private fields are read by reflection, and the
 * singleton is cleared to act as a restart.
 */
package vn.seldalia.sdk.tracking.game.feat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;

import vn.seldalia.sdk.tracking.game.domain.model.ConfigRequest;
import vn.seldalia.sdk.tracking.game.help.AppFileManager;
import vn.seldalia.sdk.tracking.game.model.SessionInfo;

/**
 * Drives TrackingFactory as the game does, against a hub on loopback that records each upload and
 * refuses those with an event named "refused".
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingFactoryTest {
    /**
     * CopyOnWriteArrayList, because the server thread adds to it while the test thread reads it.
     */
    private final List<JsonArray> received = new CopyOnWriteArrayList<>();
    private HttpServer hub;
    private String hubUrl;
    private SessionInfo session;
    private TrackingFactory tracking;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS choose a free port; a backlog of 0 takes the system default.
        hub = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        hub.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes());
            received.add(JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("events"));
            // -1 means no response body. The contains check matches the quoted name anywhere in
            // the body, so a whole upload is refused if any of its events is named refused.
            exchange.sendResponseHeaders(body.contains("\"refused\"") ? 500 : 200, -1);
            exchange.close();
        });
        hub.start();
        hubUrl = "http://127.0.0.1:" + hub.getAddress().getPort() + "/";
        ConfigTracking config = ConfigTracking.getInstance();
        config.setContext(RuntimeEnvironment.getApplication());
        config.setConfigRequest(new ConfigRequest(hubUrl));
        session = session("s1");
        config.setSessionInfo(session);
        // A fresh TrackingFactory per test, so queue and settings from an earlier test do not
        // carry over.
        tracking = restart();
    }

    @After
    public void tearDown() {
        // Tracking threads are stopped before the hub goes away.
        tracking.shutDownExecutor();
        hub.stop(0);
    }

    private static SessionInfo session(String id) {
        SessionInfo info = new SessionInfo();
        info.setSessionId(id);
        // Each value carries the session id, so asserts can tell which session an event was filled
        // from, for example af-s0 against af-s1.
        info.setAppsflyerId("af-" + id);
        info.setCampaign("camp-" + id);
        info.setFirebaseId("fb-" + id);
        info.setAdid("ad-" + id);
        info.setGaid("ga-" + id);
        return info;
    }

    /** Drops the singleton, as an app restart does, and makes a new one. */
    private static TrackingFactory restart() throws Exception {
        Field field = TrackingFactory.class.getDeclaredField("instance");
        field.setAccessible(true);
        // A null receiver sets the static field; getInstance then builds a new object, as a
        // process restart would, while the saved file stays.
        field.set(null, null);
        return TrackingFactory.getInstance();
    }

    private Object field(String name) throws Exception {
        Field field = TrackingFactory.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(tracking);
    }

    private void track(String... names) throws Exception {
        for (String name : names) {
            JsonObject value = new JsonObject();
            value.addProperty("level", 3);
            tracking.trackingEvent(name, value);
        }
        ((ExecutorService) field("trackingExecutor")).submit(() -> { }).get();
    }

    private static JsonArray saved() throws Exception {
        // Round-trips the loaded events through Gson, so asserts see the JSON as the hub would.
        return new Gson().toJsonTree(AppFileManager.getInstance().loadEventsFromFile()).getAsJsonArray();
    }

    private static List<String> names(JsonArray events) {
        List<String> names = new ArrayList<>();
        events.forEach(event -> names.add(event.getAsJsonObject().get("eventName").getAsString()));
        return names;
    }

    /** The names in each upload the hub got, in order. */
    private String sent() {
        List<List<String>> uploads = new ArrayList<>();
        received.forEach(events -> uploads.add(names(events)));
        return uploads.toString();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 500 times, 10 ms apart, which is about 5 seconds, then checks once more so
        // that a timeout fails the test.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /** Moves the clock and waits until the tracking thread has run what fell due. */
    private void tickTimer(long ms) throws Exception {
        // idleFor runs what fell due; the no-op posted next runs after whatever those timers
        // posted, since the handler takes messages in order, so the latch opens only then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        CountDownLatch done = new CountDownLatch(1);
        ((Handler) field("handler")).post(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /** Waits for a failed upload to post its retry, then runs it. */
    private static void retryTick() throws Exception {
        // The retry is posted from the network thread in real time; a nonzero next task time shows
        // it has been scheduled, and one second of looper time is expected to cover its delay.
        waitFor(() -> !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void trackedEventIsSavedWithSessionAndUserValues() throws Exception {
        // The saved event must carry the session's id and appsflyer value, and the level from the
        // JSON value.
        track("level_up");
        JsonObject event = saved().get(0).getAsJsonObject();
        assertEquals("level_up", event.get("eventName").getAsString());
        assertEquals("s1", event.get("sessionId").getAsString());
        assertEquals("af-s1", event.get("appsflyerId").getAsString());
        assertEquals(3, event.getAsJsonObject("eventValue").get("level").getAsInt());
        // Removals match on eventId, so it must be present and non-empty.
        assertFalse(event.get("eventId").getAsString().isEmpty());
        assertTrue(event.has("deviceConnectionType"));
    }

    @Test
    public void shortNamesAndMissingSessionDropTheEvent() throws Exception {
        // A null name goes straight to trackingEvent without a barrier; the barrier in the next
        // track call covers it.
        tracking.trackingEvent(null, new JsonObject());
        // Names of length 0 and 2 are dropped while abc, of length 3, is kept.
        track("", "ab");
        ConfigTracking.getInstance().setSessionInfo(null);
        // With no session the event is dropped rather than saved with null ids.
        track("no_session");
        ConfigTracking.getInstance().setSessionInfo(session);
        track("abc");
        assertEquals(List.of("abc"), names(saved()));
    }

    @Test
    public void thresholdSendsQueueInChunksAndRemovesAcceptedCopies() throws Exception {
        // Five events tracked before a threshold is set produce no upload.
        track("ev1", "ev2", "ev3", "ev4", "ev5");
        assertTrue(received.isEmpty());
        tracking.setCountEventAutoTracking(2);
        // With a threshold of 2 and six events queued, the whole queue goes out in chunks of two,
        // one after another in order, and each accepted chunk's saved copies are removed.
        track("ev6");
        waitFor(() -> saved().size() == 0);
        assertEquals("[[ev1, ev2], [ev3, ev4], [ev5, ev6]]", sent());
    }

    @Test
    public void timerSendsQueueAtNewIntervalAndOnlyReschedulesWhenEmptyOrNoConfig() throws Exception {
        // With a 5000 ms interval, the first tick finds an empty queue and only reschedules.
        tracking.setTimeAutoTracking(5000);
        tickTimer(5000);
        ConfigTracking.getInstance().setConfigRequest(null);
        track("late_event");
        // With no config, the due tick sends nothing but keeps the timer, so the tick after the
        // config is restored sends late_event.
        tickTimer(5000);
        assertTrue(received.isEmpty());
        ConfigTracking.getInstance().setConfigRequest(new ConfigRequest(hubUrl));
        tickTimer(5000);
        waitFor(() -> saved().size() == 0);
        assertEquals("[[late_event]]", sent());
    }

    @Test
    public void refusedChunkIsTriedThreeTimesThenChainMovesOnAndOnlyAcceptedCopiesGo() throws Exception {
        track("refused");
        // refused sat in the queue before the threshold; setting 1 and tracking accepted starts a
        // chain of one-event chunks.
        tracking.setCountEventAutoTracking(1);
        track("accepted");
        // Tracked while the chain is still in flight, so it waits in the queue.
        track("waiting");
        // Two retries after the first refusal make three tries in all, after which the chain moves
        // on to accepted.
        retryTick();
        retryTick();
        // Two stay saved: refused, never accepted, and waiting, which the chain did not pick up.
        waitFor(() -> saved().size() == 2);
        Thread.sleep(300);
        // Extra real and looper time shows no further upload starts, so the sent list stays at
        // four.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("[[refused], [refused], [refused], [accepted]]", sent());
        assertEquals(List.of("refused", "waiting"), names(saved()));
    }

    @Test
    public void eventsSavedBeforeRestartGoOutWithNextUpload() throws Exception {
        // Binding and then closing a socket gives a port with nothing listening, so uploads fail
        // with an IOException rather than a status.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        ConfigTracking.getInstance().setConfigRequest(new ConfigRequest("http://127.0.0.1:" + closed.getLocalPort() + "/"));
        tracking.setCountEventAutoTracking(2);
        track("saved_one", "saved_two");
        // Three failed tries in all; both events stay saved.
        retryTick();
        retryTick();
        tracking.shutDownExecutor();
        assertEquals(2, saved().size());

        ConfigTracking.getInstance().setConfigRequest(new ConfigRequest(hubUrl));
        // The new singleton starts with an empty queue; the 30-second tick must still send what
        // the file holds.
        tracking = restart();
        tracking.initTimeTracking();
        tickTimer(30000);
        waitFor(() -> saved().size() == 0);
        assertEquals("[[saved_one, saved_two]]", sent());
    }

    @Test
    public void updatesPatchCurrentSessionInQueueAndSavedCopies() throws Exception {
        // old_event belongs to s0 and new_event to s1, so the updates must patch only the second.
        ConfigTracking.getInstance().setSessionInfo(session("s0"));
        track("old_event");
        ConfigTracking.getInstance().setSessionInfo(session);
        track("new_event");

        session.setGaid("ga-new");
        session.setAdid("ad-new");
        // updateGaId copies only the GA id: the saved copy shows ga-new but still ad-s1, although
        // the session's adid has changed.
        tracking.updateGaId();
        // Index 1 is new_event, because saves append in order.
        JsonObject saved = saved().get(1).getAsJsonObject();
        assertEquals("ga-new", saved.get("googleIdAnalytics").getAsString());
        assertEquals("ad-s1", saved.get("adId").getAsString());
        tracking.updateAdId();
        session.setFirebaseId("fb-new");
        tracking.updateFirebaseId();
        session.setAppsflyerId("af-new");
        session.setCampaign("camp-new");
        session.setRetargeting(true);
        tracking.updateAppsflyerConfig();

        // Snapshot of the file before the upload; both it and the upload must show the patches, so
        // the queue and the file are patched alike.
        JsonArray restored = saved();
        tracking.initTimeTracking();
        tickTimer(30000);
        waitFor(() -> received.size() == 1);
        for (JsonArray events : List.of(restored, received.get(0))) {
            assertEquals("[ga-s0, ad-s0, fb-s0, af-s0, camp-s0, false]", values(events.get(0)));
            assertEquals("[ga-new, ad-new, fb-new, af-new, camp-new, true]", values(events.get(1)));
        }
    }

    private static String values(JsonElement event) {
        List<String> values = new ArrayList<>();
        for (String key : List.of("googleIdAnalytics", "adId", "firebaseId", "appsflyerId", "campaign", "retargeting")) {
            values.add(event.getAsJsonObject().get(key).getAsString());
        }
        return values.toString();
    }

    @Test
    public void shutDownFinishesQueuedTasksAndRefusesNewOnes() throws Exception {
        // The save is queued and shutdown follows at once; the queued task must still finish,
        // leaving last_event in the file.
        tracking.trackingEvent("last_event", new JsonObject());
        tracking.shutDownExecutor();
        assertTrue(((ExecutorService) field("trackingExecutor")).awaitTermination(5, TimeUnit.SECONDS));
        assertEquals(List.of("last_event"), names(saved()));
        // Once shut down, tracking throws to the caller instead of dropping the event quietly.
        assertThrows(RejectedExecutionException.class, () -> tracking.trackingEvent("too_late", new JsonObject()));
        HandlerThread thread = (HandlerThread) field("handlerThread");
        // The handler thread must also end, within five seconds.
        thread.join(5000);
        assertFalse(thread.isAlive());
    }
}
