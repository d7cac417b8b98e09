/*
 * Mutable bag of per-session values that ConfigTracking holds by reference. The tests expect new
 * events to take their session id and the ids below from the session that is current when they are
 * tracked. Later, AppFileManager's update methods copy these values onto saved events whose
 * sessionId equals this one's. Nothing here validates or copies, so a value changed after the
 * session is set is seen by the next reader. The caller must change a value before asking for its
 * update, or the update copies the old value.
 */
package vn.seldalia.sdk.tracking.game.model;

/**
 * The current session's values, filled by the caller; it changes them when attribution data or
 * the Firebase, ad or GA ids arrive, then calls the matching TrackingFactory update.
 */
public class SessionInfo {
    /**
     * Scopes every patch: updates touch only events whose sessionId equals this string exactly.
     * When this is null, those updates throw inside AppFileManager and are only logged.
     */
    private String sessionId;
    private String eventTimeZone;
    private String deviceCarrier;
    /**
     * Copied together with the other attribution values by updateAppsflyerConfig.
     */
    private String conversionType;
    private String appsflyerId;
    /**
     * Copied onto the event's adId by updateAdId only; the test shows that updateGaId leaves adId
     * unchanged.
     */
    private String adid;
    private String firebaseId;
    /**
     * Written to the event as googleIdAnalytics by updateGaId.
     */
    private String gaid;
    /**
     * None of AppFileManager's updates copies this value.
     */
    private String gtmId;
    /**
     * From here through ad, the attribution values that updateAppsflyerConfig copies as one group,
     * with appsflyerId, retargeting and conversionType.
     */
    private String agency;
    private String mediaSource;
    private String campaign;
    private String adSet;
    private String ad;
    /**
     * A primitive, so it is false until set, and updateAppsflyerConfig copies it onto events even
     * when it was never set.
     */
    private boolean retargeting;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getEventTimeZone() {
        return eventTimeZone;
    }

    public void setEventTimeZone(String eventTimeZone) {
        this.eventTimeZone = eventTimeZone;
    }

    public String getDeviceCarrier() {
        return deviceCarrier;
    }

    public void setDeviceCarrier(String deviceCarrier) {
        this.deviceCarrier = deviceCarrier;
    }

    public String getConversionType() {
        return conversionType;
    }

    public void setConversionType(String conversionType) {
        this.conversionType = conversionType;
    }

    public String getAppsflyerId() {
        return appsflyerId;
    }

    public void setAppsflyerId(String appsflyerId) {
        this.appsflyerId = appsflyerId;
    }

    public String getAdid() {
        return adid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public String getFirebaseId() {
        return firebaseId;
    }

    public void setFirebaseId(String firebaseId) {
        this.firebaseId = firebaseId;
    }

    public String getGaid() {
        return gaid;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public String getGtmId() {
        return gtmId;
    }

    public void setGtmId(String gtmId) {
        this.gtmId = gtmId;
    }

    public String getAgency() {
        return agency;
    }

    public void setAgency(String agency) {
        this.agency = agency;
    }

    public String getMediaSource() {
        return mediaSource;
    }

    public void setMediaSource(String mediaSource) {
        this.mediaSource = mediaSource;
    }

    public String getCampaign() {
        return campaign;
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    public String getAdSet() {
        return adSet;
    }

    public void setAdSet(String adSet) {
        this.adSet = adSet;
    }

    public String getAd() {
        return ad;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public boolean isRetargeting() {
        return retargeting;
    }

    public void setRetargeting(boolean retargeting) {
        this.retargeting = retargeting;
    }
}
