/*
 * Keeps pending events as one JSON array in tracking_events.json under the app's files dir. Every
 * change is a full read-modify-write done by change under the instance lock: load the whole list,
 * edit it in memory, then rewrite the file. Saves append, removals drop events by id, and the
 * update methods rewrite fields of one session's events. Failures are logged and swallowed, so
 * callers are never told that a change did not happen.
 */
package vn.seldalia.sdk.tracking.game.help;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import vn.seldalia.sdk.tracking.game.domain.model.EventInfoTracking;
import vn.seldalia.sdk.tracking.game.feat.ConfigTracking;
import vn.seldalia.sdk.tracking.game.model.SessionInfo;

/**
 * The events saved on the device, as one Gson file in the app's files dir. Called from the
 * tracking executor, the tracking thread and upload callbacks, so every read-modify-write holds
 * this object's lock.
 */
public class AppFileManager {
    private static final String FILE_NAME = "tracking_events.json";
    private static AppFileManager instance;
    private final Gson gson = new Gson();

    public static synchronized AppFileManager getInstance() {
        if (instance == null) {
            instance = new AppFileManager();
        }
        return instance;
    }

    /**
     * Reads the Context on every call, so ConfigTracking.setContext must have run first or this
     * throws NullPointerException.
     */
    private File file() {
        return new File(ConfigTracking.getInstance().getContext().getFilesDir(), FILE_NAME);
    }

    /**
     * Synchronized on the same lock as change, so a reader never sees the file while change is
     * rewriting it; change calls this re-entrantly.
     */
    public synchronized ArrayList<EventInfoTracking> loadEventsFromFile() throws IOException {
        File file = file();
        // No file yet, as before anything was saved, reads as an empty list.
        if (!file.exists()) {
            return new ArrayList<>();
        }
        try (Reader reader = new FileReader(file)) {
            ArrayList<EventInfoTracking> list =
                    gson.fromJson(reader, new TypeToken<ArrayList<EventInfoTracking>>() {}.getType());
            // Gson returns null for an empty file, so that case also becomes an empty list.
            return list == null ? new ArrayList<>() : list;
        }
    }

    private void write(List<EventInfoTracking> list) throws IOException {
        // FileWriter truncates the file and rewrites it whole; this is only called from inside
        // change, which holds the lock.
        try (Writer writer = new FileWriter(file())) {
            gson.toJson(list, writer);
        }
    }

    /**
     * Loads the saved events, lets the change edit the list and writes it back.
     */
    private synchronized void change(Consumer<ArrayList<EventInfoTracking>> change) {
        try {
            ArrayList<EventInfoTracking> list = loadEventsFromFile();
            change.accept(list);
            write(list);
        } catch (IOException | RuntimeException e) {
            LogExt.logE("AppFileManager", "saved events not changed: " + e);
        }
    }

    public void saveEventLocal(EventInfoTracking event) {
        change(list -> list.add(event));
    }

    public void removeEventLocal(List<EventInfoTracking> events) {
        // Ids are collected before the lock is taken. Matching is by id, not identity, because
        // each load deserializes fresh objects. Example: uploading events with ids a and b removes
        // every saved event with id a or b and keeps c.
        Set<String> ids = events.stream().map(EventInfoTracking::getEventId).collect(Collectors.toSet());
        change(list -> list.removeIf(event -> ids.contains(event.getEventId())));
    }

    /**
     * Patches the saved events of the given session only, as TrackingFactory patches its queue.
     */
    private void patchSession(SessionInfo sessionInfo, Consumer<EventInfoTracking> patch) {
        String sessionId = sessionInfo.getSessionId();
        // A null session id makes equals throw inside change, so the patch is only logged; a null
        // sessionInfo throws to the caller before change runs.
        change(list -> list.stream().filter(event -> sessionId.equals(event.getSessionId())).forEach(patch));
    }

    public void updateAppsflyerConfig(SessionInfo sessionInfo) {
        // Overwrites each attribution field with the session's current value, null included, so a
        // value that is null on the session becomes null here too.
        patchSession(sessionInfo, eventInfo -> {
            eventInfo.setAppsflyerId(sessionInfo.getAppsflyerId());
            eventInfo.setMediaSource(sessionInfo.getMediaSource());
            eventInfo.setCampaign(sessionInfo.getCampaign());
            eventInfo.setAdSet(sessionInfo.getAdSet());
            eventInfo.setAd(sessionInfo.getAd());
            eventInfo.setAgency(sessionInfo.getAgency());
            eventInfo.setRetargeting(sessionInfo.isRetargeting());
            eventInfo.setConversionType(sessionInfo.getConversionType());
        });
    }

    public void updateFirebaseId(SessionInfo sessionInfo) {
        patchSession(sessionInfo, eventInfo -> eventInfo.setFirebaseId(sessionInfo.getFirebaseId()));
    }

    public void updateAdId(SessionInfo sessionInfo) {
        // The session's adid goes to the event's adId; each update copies only its own fields, so
        // updating one id leaves the others alone.
        patchSession(sessionInfo, eventInfo -> eventInfo.setAdId(sessionInfo.getAdid()));
    }

    public void updateGaId(SessionInfo sessionInfo) {
        patchSession(sessionInfo, eventInfo -> eventInfo.setGoogleIdAnalytics(sessionInfo.getGaid()));
    }
}
