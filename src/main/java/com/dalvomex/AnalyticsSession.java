/*
 * Records activity resumes and pauses and page starts and ends as analytics events tagged with one
 * session id. onResume and onPause are paired per activity: each pause stores its time in
 * preferences as session_end_time, then queues and uploads a session event built by SessionTimer
 * from the latest resume and pause. A later resume reads that stored time and, when it is too old,
 * startNewSession swaps in a new id, new session info and cleared flags. Page events go through
 * buildPageEvent, are queued with AnalyticsEvent and are uploaded at once.
 */
package com.dalvomex;

import android.app.Activity;
import android.content.Context;

import com.dalvomex.utils.MLUtils;
import com.dalvomex.utils.ManifestInfo;
import com.dalvomex.utils.PreferencesUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks one analytics session: its id, the latest resume and pause times, and the page that is
 * open. A resume after a pause longer than DalvoMex.options.sessionContinueTime starts a new
 * session with a new id.
 */
class AnalyticsSession {

    /**
     * Starts as the application context and is replaced on each matching pause; it is passed to
     * every event builder.
     */
    private Context context;
    /**
     * Replaced by startNewSession and read only when the session event is built.
     */
    private SessionInfoTask sessionData;
    /**
     * Set by onResume and cleared by onPause, so a pause can be matched to the activity that
     * resumed.
     */
    private Activity currentActivity;
    /**
     * 0 means this session has had no resume yet.
     */
    private long sessionStartTime;
    private String sessionId;
    /**
     * null means not yet decided for the current session; startNewSession resets both flags to
     * null.
     */
    private Boolean isLaunch;
    private Boolean isUpgrade;
    private SessionTimer timer;

    /**
     * The page ended by the last endPage, kept so the next startPage can pair with it.
     */
    private Page lastPage;
    /**
     * The page opened by startPage and not yet ended; null between pages.
     */
    private Page currentPage;
    /**
     * Time of the latest accepted pause in milliseconds, persisted by saveSessionEndTime.
     */
    private long pauseTime;
    /**
     * Guards only sessionId.
     */
    private final Object lock = new Object();

    /**
     * Static and overwritten by each constructor, so the nested builders read the channel of the
     * most recently created session.
     */
    private static String channel;

    /**
     * isLaunch and isUpgrade stay null until the first onResume fills them.
     */
    public AnalyticsSession() {
        MLLog.d("ML[AnalyticsSession]", "Start a new session.");
        this.isLaunch = null;
        this.isUpgrade = null;
        synchronized (lock) {
            this.sessionId = MLUtils.getUUID();
        }
        this.sessionData = new SessionInfoTask();
        this.context = DalvoMex.getApplicationContext();
        this.sessionStartTime = 0;
        this.currentActivity = null;
        this.timer = new SessionTimer();
        channel = MLInstallation.currentChannel();
        DalvoMex.sessionListener.onSessionStart(true);
    }

    /**
     * Sets isUpgrade only when the stored and manifest versions differ, and then stores the new
     * version. Otherwise isUpgrade stays null and the next resume repeats the check.
     */
    private void checkAppVersion(Context context) {
        String localAppVersion = PreferencesUtils.getString(context, DalvoMex.getPreferencesName(),
                "analytics_appVersion", null);
        String currentAppVersion = ManifestInfo.getAppVersion(context);
        // equals(null) is false, so a first run with no stored version counts as an upgrade.
        if (!currentAppVersion.equals(localAppVersion)) {
            isUpgrade = true;
            PreferencesUtils.putString(context, DalvoMex.getPreferencesName(), "analytics_appVersion", currentAppVersion);
        }
    }

    String getSessionId() {
        synchronized (lock) {
            return sessionId;
        }
    }

    /**
     * Chooses the builder from which page is null. With previous null, current becomes an end
     * event. With current null, previous becomes a start event. With both set, current builds an
     * event with previous as its predecessor.
     */
    JSONObject buildPageEvent(Page previous, Page current, Boolean upgrade, Boolean launch) {
        if (previous == null) {
            return Page.buildEndEvent(context,
                    sessionId, current, upgrade, launch);
        } else if (current == null) {
            return Page.buildStartEvent(context,
                    sessionId, previous, upgrade, launch);
        } else {
            return current.buildEvent(context, sessionId, previous, upgrade, launch);
        }
    }

    private void sendPageStart(Page page) {
        // Page start events carry false for both flags rather than the session's values.
        AnalyticsEvent.addPageEvent(buildPageEvent(page, null, false, false));
        DalvoMex.eventUploader.upload();
    }

    private void sendPageEnd(Page page) {
        // Passes the session flags, which may still be null before the first resume.
        AnalyticsEvent.addPageEvent(buildPageEvent(null, page, isUpgrade, isLaunch));
        DalvoMex.eventUploader.upload();
    }

    private void sendPageTransition(Page previous, Page current) {
        AnalyticsEvent.addPageEvent(buildPageEvent(previous, current, false, false));
        DalvoMex.eventUploader.upload();
    }

    /**
     * The event is always queued; upload is triggered only when sending is true.
     */
    private void sendSessionEvent(boolean sending) throws JSONException {
        JSONObject session = timer.buildSessionEvent(sessionData, context,
                isUpgrade, isLaunch, sessionId);
        AnalyticsEvent.addSessionEvent(session);
        if (sending) {
            DalvoMex.eventUploader.upload();
        }
    }

    /**
     * Times are in milliseconds. Example: with sessionContinueTime 30000 and a stored end of
     * 100000, a resume at 131000 gives 31000 > 30000 and expires, while 130000 does not, because
     * the test is strict. A stored 0 means no pause has been recorded since the session began, so
     * it does not expire.
     */
    private boolean isSessionExpired(long nextResume) {
        long sessionEndTime = PreferencesUtils.getLong(DalvoMex.getApplicationContext(),
                DalvoMex.getPreferencesName(), "session_end_time", 0);
        return (sessionEndTime != 0) &&
                (nextResume - sessionEndTime > DalvoMex.options.sessionContinueTime);
    }

    private void saveSessionEndTime() {
        PreferencesUtils.putLong(DalvoMex.getApplicationContext(), DalvoMex.getPreferencesName(),
                "session_end_time", pauseTime);
    }

    private void restartSessionIfExpired(long nextResume) {
        if (isSessionExpired(nextResume)) {
            startNewSession(nextResume);
        }
    }

    /**
     * The pending start event for lastPage is sent before the id changes, so it is filed under the
     * old session.
     */
    void startNewSession(long firstResume) {
        MLLog.d("ML[AnalyticsSession]", "Start a new session.");
        if (lastPage != null) {
            sendPageStart(lastPage);
        }
        synchronized (lock) {
            this.sessionId = MLUtils.getUUID();
        }
        this.sessionData = new SessionInfoTask();
        this.isLaunch = null;
        this.isUpgrade = null;
        this.sessionStartTime = firstResume;
        this.timer.reset();
        // The ended page is reopened as currentPage in the new session, so a later endPage can
        // close it.
        if (lastPage != null) {
            currentPage = lastPage;
            lastPage = null;
        }
        // Clearing the stored end time stops the new session from being judged expired before its
        // own first pause.
        PreferencesUtils.putLong(DalvoMex.getApplicationContext(),
                DalvoMex.getPreferencesName(), "session_end_time", 0);
        // Passes false, unlike the constructor, which passes true.
        DalvoMex.sessionListener.onSessionStart(false);
    }

    /**
     * The expiry check must run before markResume, because starting a new session resets the
     * timer. isLaunch takes launch only from the first resume of each session.
     */
    void onResume(Activity activity, boolean launch) {
        this.currentActivity = activity;

        long nextResume = System.currentTimeMillis();
        restartSessionIfExpired(nextResume);
        this.timer.markResume(nextResume);
        // Fills the start time only on a session's first resume. After a restart, startNewSession
        // has already set it.
        if (sessionStartTime == 0) {
            this.sessionStartTime = nextResume;
        }
        if (isLaunch == null) {
            isLaunch = launch;
        }
        if (isUpgrade == null) {
            checkAppVersion(activity);
        }
    }

    /**
     * Only the activity recorded by the latest onResume may pause; any other is logged and
     * ignored.
     */
    void onPause(Activity activity) {
        if (currentActivity != activity) {
            MLLog.e("ML[AnalyticsSession]",
                    "Please call onResume() before calling onPause().");
            return;
        }
        this.currentActivity = null;
        long lastPause = System.currentTimeMillis();
        // SessionTimer then holds this resume-to-pause interval for the session event.
        this.timer.markPause(lastPause);
        pauseTime = lastPause;
        // From here on, events are built with the paused activity's application as their Context,
        // so the session does not hold the activity.
        this.context = activity.getApplicationContext();
        // Stored before the session event is sent, so the next onResume can test expiry even if
        // sending fails.
        saveSessionEndTime();

        sendSessionEnd();

    }

    private void sendSessionEnd() {
        try {
            sendSessionEvent(true);
        } catch (JSONException e) {
            MLLog.e("ML[AnalyticsSession]", e);
        }
    }

    /**
     * Without an ended page, the new page is reported alone through sendPageEnd (an end event via
     * buildEndEvent). Otherwise, sendPageTransition reports it together with lastPage.
     */
    void startPage(String pageName, long time) {
        if (lastPage == null) {
            currentPage = new Page(pageName, time);
            sendPageEnd(currentPage);
        } else {
            currentPage = new Page(pageName, time);
            sendPageTransition(lastPage, currentPage);
        }
    }

    /**
     * Moving the page to lastPage makes the next startPage report a transition from it.
     */
    void endPage(String pageName, long timeStamp) {
        if (currentPage == null) {
            MLLog.e("ML[AnalyticsSession]", "Please call startPage() before calling endPage().");
            return;
        }
        // Because the page was created with a start time, recordTime sets the end time here unless
        // that start was 0.
        this.currentPage.recordTime(timeStamp);
        lastPage = currentPage;
        currentPage = null;
    }

    /**
     * Holds the start and pause times of the latest resume-pause pair; reset clears both for a new
     * session.
     */
    static class SessionTimer {

        private long startTime;
        private long pauseTime;

        public void reset() {
            startTime = 0;
            pauseTime = 0;
        }

        public void markResume(long time) {
            this.startTime = time;
        }

        public long getStartTime() {
            return startTime;
        }

        public void markPause(long time) {
            this.pauseTime = time;
        }

        public long getPauseTime() {
            return pauseTime;
        }

        /**
         * Example: a resume at 1000 and a pause at 4000 give 3000. A pause older than the resume,
         * or a missing one, gives 0 instead of a negative value.
         */
        public long getDuration() {
            long duration = getPauseTime() - getStartTime();
            return duration <= 0 ? 0 : duration;
        }

        /**
         * Each call draws a fresh uuid for the event and uses the latest resume time and interval.
         */
        public JSONObject buildSessionEvent(SessionInfoTask session, Context context,
                                            Boolean isUpgrade, Boolean isLaunch,
                                            String sessionId) {
            String uuid = MLUtils.getUUID();
            Map<String, Object> eventMap = session.buildSessionMap(uuid, context, getStartTime(),
                    getDuration(), isUpgrade, isLaunch, sessionId, channel);
            return new JSONObject(eventMap);
        }
    }

    /**
     * One named page view with its own uuid, start time, and end time once ended; its static
     * methods turn pages into event JSON.
     */
    static class Page {

        private String uuid;
        /**
         * A single SessionParams shared by every Page event builder.
         */
        public final static SessionParams builder = new SessionParams();

        private long startTime;
        private long endTime;
        private String name;

        public Page(String name, long startTime) {
            initialize(name, startTime);
        }

        /**
         * Draws a new uuid per event and places the page in the predecessor slot, with no current
         * page.
         */
        public static JSONObject buildStartEvent(Context context, String sessionId,
                                                 Page page, Boolean isUpgrade, Boolean isLaunch) {
            String uuid = MLUtils.getUUID();
            Map<String, Object> startEventMap = builder.buildParams(uuid,
                    context, page.getStartTime(), isUpgrade, isLaunch, page, null, sessionId, channel);
            return new JSONObject(startEventMap);
        }

        private void initialize(String name, long startTime) {
            this.name = name;
            this.startTime = startTime;
            this.uuid = MLUtils.getUUID();
            this.endTime = 0;
        }

        /**
         * Reuses the page's own uuid and places the page in the current slot, with no predecessor.
         */
        public static JSONObject buildEndEvent(Context context, String sessionId,
                                               Page page, Boolean isUpgrade, Boolean isLaunch) {
            String uuid = page.getUuid();
            Map<String, Object> endEventMap = builder.buildParams(uuid,
                    context, page.getStartTime(), isUpgrade, isLaunch, null, page, sessionId, channel);
            return new JSONObject(endEventMap);
        }

        public String getName() {
            return name;
        }

        /**
         * A page whose start is 0 takes this time as its start; otherwise the time becomes its
         * end.
         */
        public void recordTime(long time) {
            if (startTime == 0) {
                startTime = time;
            } else {
                endTime = time;
            }
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        /**
         * Uses this page's uuid and start time, with last as the predecessor.
         */
        public JSONObject buildEvent(Context context, String sessionId, Page last,
                                     Boolean isUpgrade, Boolean isLaunch) {
            Map<String, Object> recordMap = builder.buildParams(getUuid(),
                    context, getStartTime(), isUpgrade, isLaunch, last, this, sessionId, channel);
            return new JSONObject(recordMap);
        }

        /**
         * Until an end is recorded, endTime is 0 and the difference is clamped to 0.
         */
        public long getDuration() {
            long duration = getEndTime() - getStartTime();
            return duration <= 0 ? 0 : duration;
        }


        public String getUuid() {
            return uuid;
        }
    }
}
