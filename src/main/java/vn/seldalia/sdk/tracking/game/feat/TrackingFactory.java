/*
 * Collects in-app tracking events, keeps them in memory and in a local file, and uploads them in
 * batches to the tracking hub. trackingEvent builds each event on a single-thread executor and
 * appends it to listTracking. Reaching countEventAutoTracking pending events calls startTracking
 * at once; otherwise the timer on its own HandlerThread calls it every timeAutoTracking ms.
 * startTracking drains the pending lists, splits them into chunks and sends them one after another
 * with up to three attempts each, removing a chunk from the local file once the server accepts it.
 * The isUploadingEventToServer and dataUpdating flags keep a flush from overlapping another flush
 * or an identifier update, and the timer only starts after initTimeTracking or
 * setTimeAutoTracking.
 */
package vn.seldalia.sdk.tracking.game.feat;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import vn.seldalia.sdk.tracking.game.callback.Consumer;
import vn.seldalia.sdk.tracking.game.callback.IEnvironmentSdk;
import vn.seldalia.sdk.tracking.game.domain.model.ConfigRequest;
import vn.seldalia.sdk.tracking.game.domain.model.EventInfoTracking;
import vn.seldalia.sdk.tracking.game.domain.model.TrackingRequest;
import vn.seldalia.sdk.tracking.game.domain.repository.tracking.HubRepository;
import vn.seldalia.sdk.tracking.game.help.AppFileManager;
import vn.seldalia.sdk.tracking.game.help.LogExt;
import vn.seldalia.sdk.tracking.game.help.UtilsExt;
import vn.seldalia.sdk.tracking.game.model.SessionInfo;

public class TrackingFactory implements IEnvironmentSdk {
    private static final String TAG = "TrackingFactory";
    private static final int RETRY_DELAY_MS = 1000;
    private static TrackingFactory instance;
    /**
     * Runs the periodic flush on the tracking-thread looper, apart from the main looper used for
     * retries.
     */
    private final Handler handler;
    private HandlerThread handlerThread;
    /**
     * Delay in ms between timer flushes; 30000 means a flush attempt every 30 seconds while the
     * timer runs.
     */
    private long timeAutoTracking = 30000L;
    /**
     * Serves both as the pending-count threshold that forces an early flush and as the chunk size
     * of each upload request.
     */
    private int countEventAutoTracking = 100;
    private final ArrayList<EventInfoTracking> listTracking = new ArrayList<>();
    private final ArrayList<EventInfoTracking> listSave = new ArrayList<>();
    private final ArrayList<EventInfoTracking> eventTracking = new ArrayList<>();
    /**
     * Volatile because it is read and written from the timer thread, the executor thread and the
     * thread that delivers send results.
     */
    private volatile boolean isUploadingEventToServer = false;
    /**
     * One shared Runnable instance, so removeCallbacks in clearTimeTracking can cancel the exact
     * pending post.
     */
    private final Runnable runnable = this::startTracking;
    /**
     * Set while an update method rewrites pending events, so startTracking postpones its flush
     * instead of draining events being edited.
     */
    private boolean dataUpdating = false;
    private final ExecutorService trackingExecutor = Executors.newSingleThreadExecutor();
    /**
     * Retries are posted to the main looper, so a retried send starts on the main thread after
     * RETRY_DELAY_MS.
     */
    private final Handler retryHandler = new Handler(Looper.getMainLooper());

    /**
     * Starts the tracking thread and restores saved events, but schedules no flush; that waits for
     * initTimeTracking or setTimeAutoTracking.
     */
    private TrackingFactory() {
        handlerThread = new HandlerThread("tracking-thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        restoreListTracking();
    }

    private void startTracking() {
        ConfigRequest configRequest = ConfigTracking.getInstance().getConfigRequest();

        // Each early return reschedules the timer, so a skipped flush is tried again one interval
        // later.
        if (isUploadingEventToServer || dataUpdating || configRequest == null) {
            resetTrackingTimer();
            return;
        }

        if (listTracking.isEmpty() && listSave.isEmpty()) {
            resetTrackingTimer();
            return;
        }

        isUploadingEventToServer = true;

        // Each list is copied and cleared under its own lock, so events added afterwards by
        // trackingOrSave stay in listTracking for the next flush and are not sent twice.
        List<EventInfoTracking> eventsToSend = new ArrayList<>(listTracking.size() + listSave.size());
        synchronized (listTracking) {
            eventsToSend.addAll(listTracking);
            listTracking.clear();
        }
        synchronized (listSave) {
            eventsToSend.addAll(listSave);
            listSave.clear();
        }

        int total = eventsToSend.size();
        // Covers lists that hold nothing by the time they are locked, clearing the flag that was
        // just set.
        if (total == 0) {
            resetTrackingTimer();
            isUploadingEventToServer = false;
            return;
        }

        LogExt.logI(TAG, "eventTracking total: " + total);

        // Math.max keeps split's step at 1 or more when the count is set to zero or below.
        // Example: 250 events with a count of 100 give chunks of 100, 100 and 50.
        int chunkSize = Math.max(1, countEventAutoTracking);
        List<List<EventInfoTracking>> chunks = split(eventsToSend, chunkSize);
        // The flag stays set until the chain's end clears it, so no second chain starts meanwhile.
        sendChunkSequentially(chunks, 0);
        // Restarts the timer right away; the chain's end restarts it again, and any timer flush
        // meanwhile defers while the flag is set.
        resetTrackingTimer();

        // Ceiling division matching split: (250 + 99) / 100 = 3.
        int totalChunks = (total + chunkSize - 1) / chunkSize;
        LogExt.logI(TAG, "sent chunks: " + totalChunks + ", end send");
    }

    /**
     * Sends chunk index, then recurses from its completion callback, so chunk n+1 starts only
     * after chunk n succeeded or used up its attempts.
     */
    private void sendChunkSequentially(List<List<EventInfoTracking>> chunks, int index) {
        // Past the last chunk the chain ends: clearing the upload flag lets the next flush
        // proceed, and the timer is restarted.
        if (index >= chunks.size()) {
            isUploadingEventToServer = false;
            resetTrackingTimer();
            return;
        }

        sendWithRetry(chunks.get(index), 3, () -> sendChunkSequentially(chunks, index + 1));
    }

    private List<List<EventInfoTracking>> split(List<EventInfoTracking> list, int size) {
        List<List<EventInfoTracking>> groups = new ArrayList<>();
        // Each group is copied out of subList so it does not stay a view of the source list; 5
        // events with size 2 give ranges [0,2), [2,4) and [4,5).
        for (int i = 0; i < list.size(); i += size) {
            groups.add(new ArrayList<>(list.subList(i, Math.min(i + size, list.size()))));
        }
        return groups;
    }

    /**
     * Removing before posting means a reset leaves one pending flush instead of stacking another
     * beside the old one.
     */
    private void resetTrackingTimer() {
        clearTimeTracking();
        startTimeTracking();
    }

    /**
     * Schedules the first timer flush after timeAutoTracking ms; each flush then reschedules the
     * next.
     */
    public void initTimeTracking() {
        startTimeTracking();
    }

    /**
     * With remainingAttempts 3 a chunk is tried at most three times: failures at 3 and 2 schedule
     * a retry one second later, a failure at 1 gives up.
     */
    private void sendWithRetry(List<EventInfoTracking> chunk, int remainingAttempts, Runnable onComplete) {
        tracking(chunk, success -> {
            if (success) {
                LogExt.logI(TAG, "send success");
                // Only an accepted chunk is removed from the local file; a chunk that fails every
                // attempt is not put back into the in-memory lists.
                removeInLocal(chunk);
                onComplete.run();
            } else {
                if (remainingAttempts > 1) {
                    LogExt.logI(TAG, "send fail to server , try " + remainingAttempts);
                    retryHandler.postDelayed(() ->
                            sendWithRetry(chunk, remainingAttempts - 1, onComplete), RETRY_DELAY_MS);
                } else {
                    LogExt.logI(TAG, "send fail to server");
                    // Completion still runs after the final failure, so the remaining chunks are
                    // sent and the upload flag is eventually cleared.
                    onComplete.run();
                }
            }
        });
    }

    private void addListSave(List<EventInfoTracking> list) {
        synchronized (listSave) {
            Set<String> existingIds = listSave.stream()
                    .map(EventInfoTracking::getEventId)
                    .collect(Collectors.toSet());

            for (EventInfoTracking event : list) {
                if (!existingIds.contains(event.getEventId())) {
                    listSave.add(event);
                }
            }
        }
    }

    private void removeInLocal(List<EventInfoTracking> list) {
        LogExt.logI(TAG, "removeInLocal");
        AppFileManager.getInstance().removeEventLocal(list);
    }

    /**
     * Wraps the chunk with the current config and hands it to the hub repository, whose consumer
     * receives the success result used by sendWithRetry.
     */
    private void tracking(List<EventInfoTracking> list, Consumer<Boolean> consumer) {
        ConfigRequest configRequest = ConfigTracking.getInstance().getConfigRequest();
        TrackingRequest trackingRequest = new TrackingRequest(configRequest, list);
        HubRepository.getInstance().trackingEvent(trackingRequest, consumer);
    }
    private void startTimeTracking() {
        LogExt.logI(TAG, "start Time Tracking");
        // Posts the shared runnable on the tracking-thread handler, so timer flushes run on that
        // thread.
        handler.postDelayed(runnable, timeAutoTracking);
    }

    private void clearTimeTracking() {
        LogExt.logI(TAG, "clear Time Tracking");
        handler.removeCallbacks(runnable);
    }

    public static TrackingFactory getInstance() {
        // Created on first call; creation starts the tracking thread and loads saved events.
        if (instance == null) {
            instance = new TrackingFactory();
        }
        return instance;
    }

    private void restoreListTracking() {
        try {
            // Events saved by saveEventLocal in an earlier run are queued again; if loading
            // throws, listTracking stays as it was and construction continues.
            ArrayList<EventInfoTracking> list = AppFileManager.getInstance().loadEventsFromFile();
            synchronized (listTracking) {
                listTracking.addAll(list);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Restarts the timer so the new interval applies to the next flush instead of after the
     * pending one; this also starts the timer if it was never started.
     */
    public void setTimeAutoTracking(long timeAutoTracking) {
        this.timeAutoTracking = timeAutoTracking;
        clearTimeTracking();
        startTimeTracking();
    }

    /**
     * Takes effect on the next event or flush; a value below 1 gives a chunk size of 1, and a
     * value of 0 or less makes every new event reach the flush threshold.
     */
    public void setCountEventAutoTracking(int countEventAutoTracking) {
        this.countEventAutoTracking = countEventAutoTracking;
    }

    public long getCountEventAutoTracking() {
        return countEventAutoTracking;
    }

    public long getTimeAutoTracking() {
        return timeAutoTracking;
    }

    public void trackingEvent(String eventName, JsonObject eventValue) {
        // Null, empty and names shorter than three characters are dropped silently, so "ab" is
        // ignored and "abc" is accepted.
        if (TextUtils.isEmpty(eventName) || eventName.length() < 3) {
            return;
        }
        // The single-thread executor builds and queues events in call order, off the caller's
        // thread.
        trackingExecutor.execute(() -> {
            LogExt.logI(TAG, "trackingEvent: " + eventName);
            var sessionInfo = ConfigTracking.getInstance().getSessionInfo();
            // Without a session the event is logged as an error and discarded, not kept for later.
            if (sessionInfo == null) {
                LogExt.logE(TAG, "sessionInfo is null");
                return;
            }
            EventInfoTracking eventInfoTracking = createEvent(sessionInfo, eventName, eventValue);
            trackingOrSave(eventInfoTracking);
        });
    }

    /**
     * Stops the executor from taking new events while already queued ones still run, then quits
     * the looper safely, so a timer flush posted for later no longer fires.
     */
    public void shutDownExecutor() {
        trackingExecutor.shutdown();
        if (handlerThread.isAlive()) {
            handlerThread.quitSafely();
        }
    }

    private void trackingOrSave(EventInfoTracking eventInfoTracking) {
        synchronized (listTracking) {
            listTracking.add(eventInfoTracking);
        }

        // Each event is persisted as it is added, so restoreListTracking can recover it if the app
        // stops before the upload.
        saveEventLocal(eventInfoTracking);

        // Reaching the threshold flushes right away on the executor thread instead of waiting for
        // the timer; with a count of 100, the 100th pending event triggers it.
        int count = listTracking.size();
        LogExt.logI(TAG, "count: " + count);
        if (count >= countEventAutoTracking) {
            startTracking();
        }
    }

    private void saveEventLocal(EventInfoTracking eventInfoTracking) {
        AppFileManager.getInstance().saveEventLocal(eventInfoTracking);
    }

    private EventInfoTracking createEvent(SessionInfo session, String eventName, JsonObject eventValue) {
        var userInfo = ConfigTracking.getInstance().getUserInfoTracking();
        EventInfoTracking eventInfoTracking = new EventInfoTracking();
        eventInfoTracking.setEventTime(System.currentTimeMillis());
        eventInfoTracking.setEventTimeZone(session.getEventTimeZone());
        eventInfoTracking.setSessionId(session.getSessionId());
        eventInfoTracking.setDeviceCarrier(session.getDeviceCarrier());
        eventInfoTracking.setUserId(userInfo.getUserId());
        eventInfoTracking.setUserName(userInfo.getUserName());
        eventInfoTracking.setEventType("in-app");
        // A random UUID gives every event its own id.
        eventInfoTracking.setEventId(UUID.randomUUID().toString());
        eventInfoTracking.setEventName(eventName);
        eventInfoTracking.setEventSource("sdk");
        eventInfoTracking.setEventValue(eventValue);
        eventInfoTracking.setConversionType(session.getConversionType());
        eventInfoTracking.setAppsflyerId(session.getAppsflyerId());
        // Fixed to empty here, unlike the identifiers copied from the session.
        eventInfoTracking.setIdfa("");
        eventInfoTracking.setIdfv("");
        eventInfoTracking.setAdId(session.getAdid());
        eventInfoTracking.setFirebaseId(session.getFirebaseId());
        eventInfoTracking.setGoogleIdAnalytics(session.getGaid());
        eventInfoTracking.setGtmId(session.getGtmId());
        eventInfoTracking.setAgency(session.getAgency());
        eventInfoTracking.setMediaSource(session.getMediaSource());
        eventInfoTracking.setCampaign(session.getCampaign());
        eventInfoTracking.setAdSet(session.getAdSet());
        eventInfoTracking.setAd(session.getAd());
        eventInfoTracking.setRetargeting(session.isRetargeting());
        eventInfoTracking.setExtendData(new JsonObject());
        eventInfoTracking.setDeviceConnectionType(UtilsExt.getConnectionType());
        // A failure while serializing for the log is ignored, so logging cannot stop the event
        // from being built.
        try {
            LogExt.logI(TAG, "eventInfoTracking: " + new Gson().toJson(eventInfoTracking));
        } catch (Exception ignored) {
        }
        // Access token is set after logging so it stays out of the log output
        eventInfoTracking.setAccessToken(userInfo.getAccessToken());
        return eventInfoTracking;
    }

    public void updateAppsflyerConfig() {
        // The flag makes startTracking postpone its flush while pending events and the stored
        // copies are updated.
        dataUpdating = true;

        SessionInfo sessionInfo = ConfigTracking.getInstance().getSessionInfo();
        var sessionId = sessionInfo.getSessionId();
        // Only events of the current session get the new attribution values; events from earlier
        // sessions, and events already drained into an upload, keep the values they had.
        synchronized (listTracking) {
            for (EventInfoTracking eventInfo : listTracking) {
                if (sessionId.equals(eventInfo.getSessionId())) {
                    eventInfo.setAppsflyerId(sessionInfo.getAppsflyerId());
                    eventInfo.setMediaSource(sessionInfo.getMediaSource());
                    eventInfo.setCampaign(sessionInfo.getCampaign());
                    eventInfo.setAdSet(sessionInfo.getAdSet());
                    eventInfo.setAd(sessionInfo.getAd());
                    eventInfo.setAgency(sessionInfo.getAgency());
                    eventInfo.setRetargeting(sessionInfo.isRetargeting());
                    eventInfo.setConversionType(sessionInfo.getConversionType());
                }
            }
        }

        // The session is also passed to the matching AppFileManager update before the flag is
        // cleared.
        AppFileManager.getInstance().updateAppsflyerConfig(sessionInfo);
        dataUpdating = false;
    }

    public void updateFirebaseId() {
        // Same pattern as updateAppsflyerConfig, limited to the Firebase id of current-session
        // events.
        dataUpdating = true;

        SessionInfo sessionInfo = ConfigTracking.getInstance().getSessionInfo();
        var sessionId = sessionInfo.getSessionId();
        synchronized (listTracking) {
            for (EventInfoTracking eventInfo : listTracking) {
                if (sessionId.equals(eventInfo.getSessionId())) eventInfo.setFirebaseId(sessionInfo.getFirebaseId());
            }
        }

        AppFileManager.getInstance().updateFirebaseId(sessionInfo);
        dataUpdating = false;
    }

    public void updateAdId() {
        // Same pattern, copying the session's ad id into current-session events.
        dataUpdating = true;

        SessionInfo sessionInfo = ConfigTracking.getInstance().getSessionInfo();
        var sessionId = sessionInfo.getSessionId();
        synchronized (listTracking) {
            for (EventInfoTracking eventInfo : listTracking) {
                if (sessionId.equals(eventInfo.getSessionId())) eventInfo.setAdId(sessionInfo.getAdid());
            }
        }

        AppFileManager.getInstance().updateAdId(sessionInfo);
        dataUpdating = false;
    }

    public void updateGaId() {
        // Same pattern, copying the session's gaid into the Google Analytics id of current-session
        // events.
        dataUpdating = true;

        SessionInfo sessionInfo = ConfigTracking.getInstance().getSessionInfo();
        var sessionId = sessionInfo.getSessionId();
        synchronized (listTracking) {
            for (EventInfoTracking eventInfo : listTracking) {
                if (sessionId.equals(eventInfo.getSessionId())) eventInfo.setGoogleIdAnalytics(sessionInfo.getGaid());
            }
        }

        AppFileManager.getInstance().updateGaId(sessionInfo);
        dataUpdating = false;
    }
}
