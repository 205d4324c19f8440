/*
 * Holds the state of one tracked download session and moves it between three forms: the
 * DownloadError, ActionCallback and DownloadCallback objects given to the public constructor, a
 * flat JSONObject for storage, and rebuilt copies of those three objects. A caller builds an
 * instance from live objects, updates timestamps and counters through setters and the synchronized
 * increment methods, saves it with toJson, and later restores it with fromJson and rebuilds the
 * source objects with the three build methods. toJson and fromJson pair each field with a key from
 * decryptString, so a key change in one must be matched in the other. pauseTime, closed, dirty and
 * the error, fail, finish and start fields are not in the JSON form, so a save and restore resets
 * them to their defaults.
 */
package com.umeng.download.pro;

import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class SessionInfo2
{
    private long startTime;
    private long endTime;
    private String sessionId;
    private int sequence;
    private String appVersion;
    private boolean enabled;
    private long launchTime;
    private JSONObject extras;
    private int reportPolicy;
    private String channel;
    private String deviceId;
    private int sourceType;
    private String provider;
    private String region;
    private boolean newUser;
    private boolean fresh;
    /**
     * Public and atomic so other threads can read or flip it without locking this object; fromJson
     * restores it and toJson saves it.
     */
    public final AtomicBoolean sent;
    private int sendCount;
    private int retryCount;
    private String deviceToken;
    private int activityIndex;
    private int batteryLevel;
    private int pageNum;
    private String sessionName;
    private int pageCount;
    /**
     * Zero means "never set"; getLastStartTime and toJson then report launchTime in its place.
     */
    private long lastStartTime;
    private int activityCount;
    private long lastEventTime;
    private long lastPauseTime;
    private int eventCount;
    private boolean sentFlag;
    private boolean closed;
    /**
     * Never written by toJson, so a restored instance always starts with dirty false.
     */
    private transient boolean dirty;
    private String userAgent;
    private String location;
    private boolean debug;
    private String extraData;
    private long lastSendTime;
    private long duration;
    private String sdkTag;
    private boolean crashed;
    /**
     * Like sent, restored by fromJson and saved by toJson, and safe to set from any thread through
     * its atomic methods.
     */
    public final AtomicBoolean saved;
    private int errorCode;
    private String errorMessage;
    private int failCount;
    private int finishCount;
    private int startType;
    private boolean autoInstall;
    private String refer;
    private Object extraObject;
    /**
     * Starts at -1 rather than 0 in both constructors and is not saved in the JSON, so a restored
     * instance reads -1 until setPauseTime is called.
     */
    private long pauseTime;
    
    /**
     * Passes 0 as the source type; the four-argument constructor does all the copying.
     */
    public SessionInfo2(final DownloadError downloadError, final ActionCallback actionCallback, final DownloadCallback downloadCallback) {
        this(downloadError, actionCallback, downloadCallback, 0);
    }
    
    /**
     * Copies fields out of all three arguments and calls methods on each, so none may be null. The
     * ad's fields come from the first argument, the user fields from actionCallback and the
     * session fields from downloadCallback. launchTime and lastStartTime both get the current
     * clock time, so a new instance reports that time from getLastStartTime.
     */
    public SessionInfo2(final DownloadError sessionId, final ActionCallback actionCallback, final DownloadCallback downloadCallback, final int sourceType) {
        this.sequence = 1;
        this.enabled = true;
        this.fresh = false;
        this.sent = new AtomicBoolean(false);
        this.saved = new AtomicBoolean(false);
        this.pageCount = 0;
        this.activityCount = 0;
        this.crashed = false;
        this.debug = false;
        this.pauseTime = -1L;
        // Maps the first argument's fields onto this object; buildEventRecord reverses this exact
        // mapping, so a new field must be added in both places.
        this.startTime = sessionId.getId();
        this.endTime = sessionId.getExtValue();
        this.sessionId = sessionId.getLogExtra();
        this.appVersion = sessionId.getPackageName();
        this.extras = sessionId.getExtraJson();
        this.enabled = sessionId.isEnabled();
        this.reportPolicy = sessionId.getVersionCode();
        this.channel = sessionId.getVersionName();
        this.deviceId = sessionId.getDownloadUrl();
        // location is only filled when a session is present; otherwise it stays null and
        // buildEventRecord later skips creating a Session.
        if (sessionId.getSession() != null) {
            this.location = sessionId.getSession().getUserId();
        }
        this.pageNum = sessionId.getPageNum();
        this.sessionName = sessionId.getSessionName();
        this.sdkTag = sessionId.getSdkTag();
        this.provider = actionCallback.getProvider();
        this.region = actionCallback.getRegion();
        this.newUser = actionCallback.isNewUser();
        this.fresh = downloadCallback.isFresh();
        this.activityIndex = downloadCallback.getActivityIndex();
        this.batteryLevel = downloadCallback.getBatteryLevel();
        this.sourceType = sourceType;
        // Set before lastStartTime, which copies this value.
        this.launchTime = System.currentTimeMillis();
        this.lastStartTime = this.launchTime;
        this.userAgent = sessionId.getSdkTag();
        this.debug = sessionId.isDebug();
    }
    
    /**
     * Gives only the defaults that the public constructor also sets; fromJson uses it and then
     * overwrites fields from the JSON.
     */
    private SessionInfo2() {
        this.sequence = 1;
        this.enabled = true;
        this.fresh = false;
        this.sent = new AtomicBoolean(false);
        this.saved = new AtomicBoolean(false);
        this.pageCount = 0;
        this.activityCount = 0;
        this.crashed = false;
        this.debug = false;
        this.pauseTime = -1L;
    }
    
    /**
     * Returns null for null input. Missing keys fall back to the org.json defaults (empty string,
     * 0, false), and setLaunchTime ignores values of 0 or less, so a missing launch time leaves
     * launchTime at 0.
     */
    public static SessionInfo2 fromJson(final JSONObject extras) {
        SessionInfo2 sessionInfo2 = null;
        if (extras != null) {
            sessionInfo2 = new SessionInfo2();
            // One try covers every field: if any read or setter throws, the rest keep their
            // defaults, the trace is printed and the partly filled object is still returned.
            try {
                sessionInfo2.setStartTime(ParseUtils.parseLong(extras, decryptString("").intern()));
                sessionInfo2.setEndTime(ParseUtils.parseLong(extras, decryptString("").intern()));
                sessionInfo2.setSessionId(extras.optString(decryptString("").intern()));
                sessionInfo2.setSequence(extras.optInt(decryptString("").intern()));
                sessionInfo2.setAppVersion(extras.optString(decryptString("").intern()));
                sessionInfo2.setEnabled(extras.optBoolean(decryptString("").intern()));
                sessionInfo2.setLaunchTime(ParseUtils.parseLong(extras, decryptString("").intern()));
                sessionInfo2.setReportPolicy(extras.optInt(decryptString("").intern()));
                sessionInfo2.setChannel(extras.optString(decryptString("").intern()));
                sessionInfo2.setSourceType(extras.optInt(decryptString("").intern()));
                sessionInfo2.setNewUser(extras.optBoolean(decryptString("").intern()));
                sessionInfo2.setRetryCount(extras.optInt(decryptString("").intern()));
                sessionInfo2.setProvider(extras.optString(decryptString("").intern()));
                sessionInfo2.setRegion(extras.optString(decryptString("").intern()));
                sessionInfo2.setDeviceId(extras.optString(decryptString("").intern()));
                sessionInfo2.setFresh(extras.optBoolean(decryptString("").intern()));
                // Restores the two atomic flags directly, since they are final and have no
                // setters.
                sessionInfo2.sent.set(extras.optBoolean(decryptString("").intern()));
                sessionInfo2.saved.set(extras.optBoolean(decryptString("").intern()));
                sessionInfo2.setSendCount(extras.optInt(decryptString("").intern()));
                sessionInfo2.setDeviceToken(extras.optString(decryptString("").intern()));
                sessionInfo2.setLocation(extras.optString(decryptString("").intern()));
                sessionInfo2.setActivityIndex(extras.optInt(decryptString("").intern()));
                sessionInfo2.setBatteryLevel(extras.optInt(decryptString("").intern()));
                sessionInfo2.setPageNum(extras.optInt(decryptString("").intern()));
                sessionInfo2.setSessionName(extras.optString(decryptString("").intern()));
                // The explicit 0 default matches optInt's own fallback for a missing key.
                sessionInfo2.setPageCount(extras.optInt(decryptString("").intern(), 0));
                sessionInfo2.setLastStartTime(ParseUtils.parseLong(extras, decryptString("").intern()));
                sessionInfo2.setActivityCount(extras.optInt(decryptString("").intern()));
                sessionInfo2.setLastEventTime(ParseUtils.parseLong(extras, decryptString("").intern()));
                sessionInfo2.setLastPauseTime(ParseUtils.parseLong(extras, decryptString("").intern()));
                sessionInfo2.setEventCount(extras.optInt(decryptString("").intern()));
                sessionInfo2.setExtraData(extras.optString(decryptString("").intern()));
                sessionInfo2.setLastSendTime(extras.optLong(decryptString("").intern()));
                sessionInfo2.setDuration(extras.optLong(decryptString("").intern()));
                sessionInfo2.setSdkTag(extras.optString(decryptString("").intern()));
                sessionInfo2.setCrashed(extras.optBoolean(decryptString("").intern()));
                sessionInfo2.setUserAgent(extras.optString(decryptString("").intern()));
                sessionInfo2.setDebug(extras.optBoolean(decryptString("").intern()));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // Read in its own try so extras is set even if the first block stopped early; any
            // failure here leaves extras null.
            try {
                sessionInfo2.setExtras(extras.optJSONObject(decryptString("").intern()));
            }
            catch (Exception ex) {
                sessionInfo2.setExtras((JSONObject)null);
            }
        }
        return sessionInfo2;
    }
    
    // Decodes an obfuscated literal by XOR-ing each char with a key picked by its position.
    private static String decryptString(final String s) {
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s.toCharArray();
        final int length = charArray.length;
        for (int i = 0; i < length; ++i) {
            switch (i % 4) {
                case 0: {
                    sb.append((char)(charArray[i] ^ 0x43bc2));
                    break;
                }
                case 1: {
                    sb.append((char)(charArray[i] ^ 0x587325e0));
                    break;
                }
                case 2: {
                    sb.append((char)(charArray[i] ^ 0x874cdf9b));
                    break;
                }
                default: {
                    sb.append((char)(~charArray[i]));
                    break;
                }
            }
        }
        return sb.toString();
    }
    
    /**
     * Writes the same fields fromJson reads, with keys from decryptString. A null String or
     * JSONObject field is left out of the JSON by org.json, so after fromJson it comes back as an
     * empty string, or null for extras.
     */
    public JSONObject toJson() {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(decryptString("").intern(), this.startTime);
            jsonObject.put(decryptString("").intern(), this.endTime);
            jsonObject.put(decryptString("").intern(), this.sessionId);
            jsonObject.put(decryptString("").intern(), this.sequence);
            jsonObject.put(decryptString("").intern(), this.appVersion);
            jsonObject.put(decryptString("").intern(), this.enabled);
            jsonObject.put(decryptString("").intern(), this.launchTime);
            jsonObject.put(decryptString("").intern(), this.extras);
            jsonObject.put(decryptString("").intern(), this.reportPolicy);
            jsonObject.put(decryptString("").intern(), this.channel);
            jsonObject.put(decryptString("").intern(), this.sourceType);
            jsonObject.put(decryptString("").intern(), this.newUser);
            jsonObject.put(decryptString("").intern(), this.retryCount);
            jsonObject.put(decryptString("").intern(), this.provider);
            jsonObject.put(decryptString("").intern(), this.region);
            jsonObject.put(decryptString("").intern(), this.deviceId);
            jsonObject.put(decryptString("").intern(), this.fresh);
            jsonObject.put(decryptString("").intern(), this.sent.get());
            jsonObject.put(decryptString("").intern(), this.saved.get());
            jsonObject.put(decryptString("").intern(), this.sendCount);
            jsonObject.put(decryptString("").intern(), this.deviceToken);
            jsonObject.put(decryptString("").intern(), this.location);
            jsonObject.put(decryptString("").intern(), this.activityIndex);
            jsonObject.put(decryptString("").intern(), this.batteryLevel);
            jsonObject.put(decryptString("").intern(), this.pageNum);
            jsonObject.put(decryptString("").intern(), this.sessionName);
            jsonObject.put(decryptString("").intern(), this.pageCount);
            // Stores launchTime when lastStartTime is 0, the same fallback as getLastStartTime, so
            // the saved value is never 0 once either time is set.
            jsonObject.put(decryptString("").intern(), this.lastStartTime == 0L ? this.launchTime : this.lastStartTime);
            jsonObject.put(decryptString("").intern(), this.activityCount);
            jsonObject.put(decryptString("").intern(), this.lastEventTime);
            jsonObject.put(decryptString("").intern(), this.lastPauseTime);
            jsonObject.put(decryptString("").intern(), this.eventCount);
            jsonObject.put(decryptString("").intern(), this.crashed);
            jsonObject.put(decryptString("").intern(), this.userAgent);
            jsonObject.put(decryptString("").intern(), this.debug);
            jsonObject.put(decryptString("").intern(), this.extraData);
            jsonObject.put(decryptString("").intern(), this.duration);
            jsonObject.put(decryptString("").intern(), this.lastSendTime);
            jsonObject.put(decryptString("").intern(), this.sdkTag);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonObject;
    }
    
    /**
     * Reverses the first-argument mapping of the constructor. A null location, or an empty one as
     * left by fromJson when no location was saved, fails the TextUtils.isEmpty check, so no
     * Session is attached.
     */
    public DownloadError buildEventRecord() {
        final MutableDownloadError.Builder builder = new MutableDownloadError.Builder().setId(this.startTime).setExtValue(this.endTime).setLogExtra(this.sessionId).setPackageName(this.appVersion).setExtraJson(this.extras).setEnabled(this.enabled).setVersionCode(this.reportPolicy).setVersionName(this.channel).setDownloadUrl(this.deviceId).setPageNum(this.pageNum).setSdkTag(this.sdkTag).setSessionName(this.sessionName);
        if (!TextUtils.isEmpty(this.location)) {
            // Only the user id is saved, so the rebuilt Session gets null for its other two
            // arguments.
            builder.setSession(new Session(this.location, null, null));
        }
        return builder.build();
    }
    
    /**
     * Rebuilds the user object from the three fields the constructor took from actionCallback.
     */
    public ActionCallback buildUserInfo() {
        return new DefaultActionCallback.Builder().setProvider(this.provider).setRegion(this.region).setNewUser(this.newUser).build();
    }
    
    /**
     * Rebuilds the session settings from the three fields the constructor took from
     * downloadCallback.
     */
    public DownloadCallback buildSessionConfig() {
        return new DefaultDownloadCallback.Builder().setFresh(this.fresh).setActivityIndex(this.activityIndex).setBatteryLevel(this.batteryLevel).build();
    }
    
    public String getDeviceToken() {
        return this.deviceToken;
    }
    
    public int getSourceType() {
        return this.sourceType;
    }
    
    public void setRegion(final String region) {
        this.region = region;
    }
    
    public long getDuration() {
        return this.duration;
    }
    
    public void setUserAgent(final String userAgent) {
        this.userAgent = userAgent;
    }
    
    public void setSequence(final int sequence) {
        this.sequence = sequence;
    }
    
    public String getExtraData() {
        return this.extraData;
    }
    
    public String getSessionName() {
        return this.sessionName;
    }
    
    public int getEventCount() {
        return this.eventCount;
    }
    
    /**
     * Ignores 0 and negative values, so setLaunchTime(0) keeps the current launch time; fromJson
     * relies on this when the key is missing.
     */
    public void setLaunchTime(final long n) {
        if (n > 0L) {
            this.launchTime = n;
        }
    }
    
    public void setSentFlag(final boolean b) {
        this.sentFlag = b;
    }
    
    public void setSessionId(final String sessionId) {
        this.sessionId = sessionId;
    }
    
    public void setCrashed(final boolean crashed) {
        this.crashed = crashed;
    }
    
    public void setExtraData(final String extraData) {
        this.extraData = extraData;
    }
    
    public void setRetryCount(final int retryCount) {
        this.retryCount = retryCount;
    }
    
    public String getLocation() {
        return this.location;
    }
    
    public void setLastEventTime(final long lastEventTime) {
        this.lastEventTime = lastEventTime;
    }
    
    public String getSessionId() {
        return this.sessionId;
    }
    
    public void setProvider(final String provider) {
        this.provider = provider;
    }
    
    public void setDuration(final long duration) {
        this.duration = duration;
    }
    
    /**
     * Only changed through setDirty; it is never saved, so it only marks changes within one
     * process.
     */
    public boolean isDirty() {
        return this.dirty;
    }
    
    public int getSequence() {
        return this.sequence;
    }
    
    public void setActivityIndex(final int activityIndex) {
        this.activityIndex = activityIndex;
    }
    
    public String getRegion() {
        return this.region;
    }
    
    public void setPauseTime(final long pauseTime) {
        this.pauseTime = pauseTime;
    }
    
    public void setLocation(final String location) {
        this.location = location;
    }
    
    public void setEndTime(final long endTime) {
        this.endTime = endTime;
    }
    
    public void setDebug(final boolean debug) {
        this.debug = debug;
    }
    
    public void setStartTime(final long startTime) {
        this.startTime = startTime;
    }
    
    public long getPauseTime() {
        return this.pauseTime;
    }
    
    public int getActivityCount() {
        return this.activityCount;
    }
    
    /**
     * Returns the same field that setActivityIndex and the constructor write, so both getters read
     * one value.
     */
    public int getNetworkType() {
        return this.activityIndex;
    }
    
    public void setDeviceToken(final String deviceToken) {
        this.deviceToken = deviceToken;
    }
    
    public long getStartTime() {
        return this.startTime;
    }
    
    public boolean isEnabled() {
        return this.enabled;
    }
    
    public void setSendCount(final int sendCount) {
        this.sendCount = sendCount;
    }
    
    public void setAppVersion(final String appVersion) {
        this.appVersion = appVersion;
    }
    
    public String getChannel() {
        return this.channel;
    }
    
    public boolean isCrashed() {
        return this.crashed;
    }
    
    public void setEventCount(final int eventCount) {
        this.eventCount = eventCount;
    }
    
    public boolean isClosed() {
        return this.closed;
    }
    
    public void setReportPolicy(final int reportPolicy) {
        this.reportPolicy = reportPolicy;
    }
    
    public void setSourceType(final int sourceType) {
        this.sourceType = sourceType;
    }
    
    public String getProvider() {
        return this.provider;
    }
    
    public int getReportPolicy() {
        return this.reportPolicy;
    }
    
    public int getPageCount() {
        return this.pageCount;
    }
    
    public long getLastSendTime() {
        return this.lastSendTime;
    }
    
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }
    
    public void setLastStartTime(final long lastStartTime) {
        this.lastStartTime = lastStartTime;
    }
    
    /**
     * Synchronized on this instance so two threads incrementing at once both count;
     * setActivityCount does not take the lock.
     */
    public synchronized void incrementActivityCount() {
        ++this.activityCount;
    }
    
    public JSONObject getExtras() {
        return this.extras;
    }
    
    /**
     * Same lock as incrementActivityCount; setPageCount replaces the value without it.
     */
    public synchronized void incrementPageCount() {
        ++this.pageCount;
    }
    
    public void setPageNum(final int pageNum) {
        this.pageNum = pageNum;
    }
    
    public void setSdkTag(final String sdkTag) {
        this.sdkTag = sdkTag;
    }
    
    public void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
    }
    
    public boolean isFresh() {
        return this.fresh;
    }
    
    public int getRetryCount() {
        return this.retryCount;
    }
    
    public void setExtras(final JSONObject extras) {
        this.extras = extras;
    }
    
    public long getEndTime() {
        return this.endTime;
    }
    
    public long getLastEventTime() {
        return this.lastEventTime;
    }
    
    public void setPageCount(final int pageCount) {
        this.pageCount = pageCount;
    }
    
    public void setSessionName(final String sessionName) {
        this.sessionName = sessionName;
    }
    
    public void setActivityCount(final int activityCount) {
        this.activityCount = activityCount;
    }
    
    public long getLaunchTime() {
        return this.launchTime;
    }
    
    public void setFresh(final boolean fresh) {
        this.fresh = fresh;
    }
    
    public void setNewUser(final boolean newUser) {
        this.newUser = newUser;
    }
    
    public int getSendCount() {
        return this.sendCount;
    }
    
    /**
     * Falls back to launchTime while lastStartTime is 0. For example, with lastStartTime 0 and
     * launchTime 1000 it returns 1000, and once lastStartTime is set to 2000 it returns 2000.
     */
    public long getLastStartTime() {
        long launchTime;
        if (this.lastStartTime == 0L) {
            launchTime = this.launchTime;
        }
        else {
            launchTime = this.lastStartTime;
        }
        return launchTime;
    }
    
    public void setChannel(final String channel) {
        this.channel = channel;
    }
    
    /**
     * dirty is transient and skipped by toJson, so this value is lost whenever the object is
     * rebuilt through fromJson.
     */
    public void setDirty(final boolean dirty) {
        this.dirty = dirty;
    }
    
    public boolean isNewUser() {
        return this.newUser;
    }
    
    public void setLastPauseTime(final long lastPauseTime) {
        this.lastPauseTime = lastPauseTime;
    }
    
    public void setBatteryLevel(final int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }
    
    public void setLastSendTime(final long lastSendTime) {
        this.lastSendTime = lastSendTime;
    }
    
    public String getUserAgent() {
        return this.userAgent;
    }
    
    public String getAppVersion() {
        return this.appVersion;
    }
    
    public String getDeviceId() {
        return this.deviceId;
    }
    
    public boolean isDebug() {
        return this.debug;
    }
    
    /**
     * closed has no slot in the JSON form, so a restored instance reads false until this is called
     * again.
     */
    public void setClosed(final boolean closed) {
        this.closed = closed;
    }

    /**
     * errorCode and errorMessage are not saved by toJson, so they only hold values set since this
     * object was created or restored.
     */
    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public int getFailCount() {
        return failCount;
    }

    /**
     * Adds one with no lock and is not saved, so after fromJson the count restarts at 0.
     */
    public void increaseFailCount() {
        failCount++;
    }

    public int getFinishCount() {
        return finishCount;
    }

    /**
     * Like increaseFailCount, this counter is not saved and starts again at 0 after a restore.
     */
    public void increaseFinishCount() {
        finishCount++;
    }

    public int getStartType() {
        return startType;
    }

    public boolean isAutoInstall() {
        return autoInstall;
    }

    public String getRefer() {
        return refer;
    }

    public Object getExtraObject() {
        return extraObject;
    }
}
