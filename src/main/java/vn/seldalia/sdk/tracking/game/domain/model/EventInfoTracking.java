/*
 * Plain record of one event: its fields are filled through setters and read back only by Gson,
 * which serializes private fields under their own names. So renaming a field changes the JSON key
 * in both the saved file and the upload body. Only the event id and session id have getters,
 * because AppFileManager removes saved copies by event id and patches them by session id. String
 * fields left unset stay null, and Gson leaves null fields out of its output by default. The two
 * JsonObject fields nest as JSON objects rather than strings.
 */
package vn.seldalia.sdk.tracking.game.domain.model;

import com.google.gson.JsonObject;

/**
 * One tracked event, saved on the device and sent to the hub as JSON with Gson.
 */
public class EventInfoTracking {
    /**
     * A primitive, so it is written as 0 when never set, unlike the null strings that drop out of
     * the JSON.
     */
    private long eventTime;
    private String eventTimeZone;
    /**
     * AppFileManager compares the session's id against this with equals, so an event whose
     * sessionId is null never matches and is never patched.
     */
    private String sessionId;
    private String deviceCarrier;
    private String userId;
    private String userName;
    private String eventType;
    /**
     * The key for removal: after an upload, every saved copy whose id equals an uploaded one is
     * deleted, so two events sharing an id are removed together. The test expects it to be
     * non-empty.
     */
    private String eventId;
    private String eventName;
    private String eventSource;
    /**
     * Nested as a JSON object; the test reads eventValue.level back from the saved file as a
     * number.
     */
    private JsonObject eventValue;
    private String conversionType;
    private String appsflyerId;
    private String idfa;
    private String idfv;
    private String adId;
    private String firebaseId;
    private String googleIdAnalytics;
    private String gtmId;
    private String agency;
    private String mediaSource;
    private String campaign;
    private String adSet;
    private String ad;
    /**
     * Always serialized, being a primitive; it stays false unless set, and updateAppsflyerConfig
     * overwrites it with the session's flag.
     */
    private boolean retargeting;
    private JsonObject extendData;
    /**
     * The test expects this key in every saved event, so it must be set to a non-null value, or
     * Gson would omit it.
     */
    private String deviceConnectionType;
    /**
     * Not transient, so it goes into the upload body and the saved file like every other field.
     */
    private String accessToken;

    public String getEventId() {
        return eventId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public void setEventTimeZone(String eventTimeZone) {
        this.eventTimeZone = eventTimeZone;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setDeviceCarrier(String deviceCarrier) {
        this.deviceCarrier = deviceCarrier;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setEventSource(String eventSource) {
        this.eventSource = eventSource;
    }

    public void setEventValue(JsonObject eventValue) {
        this.eventValue = eventValue;
    }

    public void setConversionType(String conversionType) {
        this.conversionType = conversionType;
    }

    public void setAppsflyerId(String appsflyerId) {
        this.appsflyerId = appsflyerId;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public void setIdfv(String idfv) {
        this.idfv = idfv;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setFirebaseId(String firebaseId) {
        this.firebaseId = firebaseId;
    }

    public void setGoogleIdAnalytics(String googleIdAnalytics) {
        this.googleIdAnalytics = googleIdAnalytics;
    }

    public void setGtmId(String gtmId) {
        this.gtmId = gtmId;
    }

    public void setAgency(String agency) {
        this.agency = agency;
    }

    public void setMediaSource(String mediaSource) {
        this.mediaSource = mediaSource;
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    public void setAdSet(String adSet) {
        this.adSet = adSet;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public void setRetargeting(boolean retargeting) {
        this.retargeting = retargeting;
    }

    public void setExtendData(JsonObject extendData) {
        this.extendData = extendData;
    }

    public void setDeviceConnectionType(String deviceConnectionType) {
        this.deviceConnectionType = deviceConnectionType;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
