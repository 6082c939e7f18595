package com.dalvomex;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dalvomex.exception.MLException;
import com.dalvomex.internal.marketing.Campaign;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Starts the SDK and holds what its requests read: the context, app id and key, the server's base
 * URLs, and the threads results are delivered on.
 */
public final class DalvoMex {

    /** Settings of the analytics session. */
    static class Options {
        /** A pause longer than this (ms) starts a new session. */
        long sessionContinueTime = 30000L;
    }

    /** Sends the queued analytics events. */
    interface EventUploader {
        void upload();
    }

    /** Told when an analytics session starts (true: a new session). */
    interface SessionListener {
        void onSessionStart(boolean newSession);
    }

    static final String sdkVersion = "1.0";

    static String baseUrl;
    static String apiUrl;
    static String fileApiUrl;
    static String fileBaseUrl;
    static String postUrl;
    static String postJsonUrl;
    static String batchEndpoint;
    static String receiverClassName;

    static Options options = new Options();
    static EventUploader eventUploader;
    static EventDispatcher eventDispatcher;
    static SessionListener sessionListener;
    static Executor mainThreadExecutor;
    static Handler dispatcher;
    static WorkerHandlerThread callbackThread;

    private static Context applicationContext;
    private static String appId;
    private static String appKey;
    private static int logLevel = Log.WARN;
    private static SerialExecutor requestExecutor;

    private DalvoMex() {
    }

    /**
     * Starts the SDK. serverUrl is the server's root ("http://host:port/"); the SDK's paths are
     * under its "2.0/".
     */
    public static void initialize(Context context, String appId, String appKey, String serverUrl) {
        applicationContext = context.getApplicationContext();
        DalvoMex.appId = appId;
        DalvoMex.appKey = appKey;

        String root = serverUrl.endsWith("/") ? serverUrl : serverUrl + "/";
        baseUrl = root + "2.0";
        apiUrl = baseUrl;
        fileApiUrl = baseUrl;
        fileBaseUrl = baseUrl;
        postUrl = baseUrl + "/analytics/events";
        postJsonUrl = baseUrl + "/analytics/json";
        batchEndpoint = baseUrl + "/analytics/batch";

        boolean debuggable = (applicationContext.getApplicationInfo().flags
                & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        logLevel = debuggable ? Log.DEBUG : Log.WARN;

        callbackThread = new WorkerHandlerThread("DalvoMex-callback");
        dispatcher = new Handler(Looper.getMainLooper());
        mainThreadExecutor = new Executor() {
            @Override
            public void execute(Runnable command) {
                dispatcher.post(command);
            }
        };
        if (requestExecutor == null) {
            requestExecutor = new SerialExecutor();
        }
        options = new Options();
        eventDispatcher = new EventDispatcher();
        eventDispatcher.setCollectionStrategy(new AnalyticsCollectionStrategy() {
            @Override
            public boolean collect() {
                return true;
            }
        });
        eventDispatcher.addAnalyticsListeners();
        eventUploader = new EventUploader() {
            @Override
            public void upload() {
                eventDispatcher.dispatchEvents();
            }
        };
        // Nothing in the SDK needs to hear of session starts.
        sessionListener = new SessionListener() {
            @Override
            public void onSessionStart(boolean newSession) {
            }
        };

        receiverClassName = pushReceiverName(applicationContext);

        CrashHandler.installCrashHandler(applicationContext);
        PushRouter.routePush(applicationContext);
        ((Application) applicationContext).registerActivityLifecycleCallbacks(new SessionTracker());
    }

    /**
     * The app's receiver of com.dalvomex.push.intent.RECEIVE as its manifest declares it; null when
     * there is none.
     */
    private static String pushReceiverName(Context context) {
        Intent intent = new Intent("com.dalvomex.push.intent.RECEIVE").setPackage(context.getPackageName());
        for (ResolveInfo receiver : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            if (receiver.activityInfo != null) {
                return receiver.activityInfo.name;
            }
        }
        return null;
    }

    /**
     * Runs the task's request on the SDK's request thread; its result is posted to the callback
     * thread. A request built without a handler (payments, analytics uploads) is sent and its
     * reply dropped.
     */
    static void runInBackground(final RequestTask task) {
        requestExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (task.callback == null && task.request != null) {
                    try {
                        MLClient.newClient().execute(task.request);
                    } catch (MLException e) {
                        MLLog.w("ML[DalvoMex]", "Unable to send " + task.request.getUrl() + ": "
                                + e.getMessage());
                    }
                } else {
                    task.invokeCallback();
                }
            }
        });
    }

    /** Runs the server's cloud function name with params; the callback gets its decoded result. */
    public static <T> void callFunctionInBackground(String name, Map<String, ?> params,
                                                    FunctionCallback<T> callback) {
        runInBackground(FunctionCaller.callFunction(name, params, callback));
    }

    /** Sends the payment records; the reply is not read. */
    public static void postPaymentsInBackground(JSONArray payments) {
        runInBackground(PaymentApi.postPayments(payments));
    }

    /** The app's marketing campaigns; none is an error. */
    public static void listCampaignsInBackground(RequestCallback<List<Campaign>> callback) {
        runInBackground(CampaignRequests.listCampaigns(callback));
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    static String getPreferencesName() {
        return "com.dalvomex." + appId;
    }

    static String getAppId() {
        return appId;
    }

    static String getAppKey() {
        return appKey;
    }

    static int getLogLevel() {
        return logLevel;
    }

    /**
     * The plain values a field may hold as they are.
     */
    static boolean isValidType(Object value) {
        return value instanceof String || value instanceof Number || value instanceof Boolean
                || value == JSONObject.NULL;
    }
}
