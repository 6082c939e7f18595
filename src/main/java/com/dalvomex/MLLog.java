package com.dalvomex;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.Arrays;

/**
 * The MLLog provide methods for logging at different levels. You can use these log messages to debug your application.
 */
public final class MLLog {

    static boolean enabled = false;
    private static LogNodeDecorator wrapper = new LogNodeDecorator(new ConsoleLogNode());

    static boolean isLoggable(int priority, String tag) {
        return priority >= DalvoMex.getLogLevel();
    }

    /**
     * Send a DEBUG log message.
     *
     * @param logMessage The log message to print.
     */
    public static void d(String logMessage) {
        if (MLLog.isLoggable(Log.DEBUG, "ML[MLLog]")) {
            d("ML[MLLog]", logMessage);
        }
    }

    /**
     * Send a DEBUG log message.
     *
     * @param tag     Used to identify the source of a log message.
     * @param message The log message to print.
     */
    public static void d(String tag, String message) {
        if (MLLog.isLoggable(Log.DEBUG, tag)) {
            wrapper.println(Log.DEBUG, tag, message, null);
        }
    }

    /**
     * Send a DEBUG log message with several arguments.
     *
     * @param tag     Used to identify the source of a log message.
     * @param message The log message to print.
     * @param args    The arguments that you can use in log message.
     */
    public static void d2(String tag, String message, Object... args) {
        if (MLLog.isLoggable(Log.DEBUG, tag)) {
            wrapper.println(Log.DEBUG, tag, message + " ~ " + Arrays.toString(args), null);
        }
    }

    /**
     * Send an ERROR log message.
     *
     * @param logMessage The log message to print.
     */
    public static void e(String logMessage) {
        if (MLLog.isLoggable(Log.ERROR, "ML[MLLog]")) {
            e("ML[MLLog]", logMessage);
        }
    }

    /**
     * Send an ERROR log message.
     *
     * @param tag       Used to identify the source of a log message.
     * @param logString The log message to print.
     */
    public static void e(String tag, String logString) {
        if (MLLog.isLoggable(Log.ERROR, tag)) {
            wrapper.println(Log.ERROR, tag, logString, null);
        }
    }

    /**
     * Send an ERROR log message.
     *
     * @param tag       Used to identify the source of a log message.
     * @param logString The log message to print.
     * @param throwable An exception to log
     */
    public static void e(String tag, String logString, Throwable throwable) {
        if (MLLog.isLoggable(Log.ERROR, tag)) {
            wrapper.println(Log.ERROR, tag, logString, throwable);
        }
    }

    /**
     * Send an ERROR log message.
     *
     * @param logString The log message to print.
     * @param throwable An exception to log
     */
    public static void e(String logString, Throwable throwable) {
        MLLog.e("ML[MLLog]", logString, throwable);
    }

    /**
     * Send an INFO log message.
     *
     * @param logMessage The log message to print.
     */
    public static void i(String logMessage) {
        if (MLLog.isLoggable(Log.INFO, "ML[MLLog]")) {
            i("ML[MLLog]", logMessage);
        }
    }

    /**
     * Send an INFO log message.
     *
     * @param tag     Used to identify the source of a log message.
     * @param message The log message to send.
     */
    public static void i(String tag, String message) {
        if (MLLog.isLoggable(Log.INFO, tag)) {
            wrapper.println(Log.INFO, tag, message, null);
        }
    }

    /**
     * Set the log wrapper.
     *
     * @param wrapper specify wrapper
     */
    public static void setWrapper(LogNodeDecorator wrapper) {
        MLLog.wrapper = wrapper;
    }

    /**
     * Show a short toast with the given message.
     *
     * @param logMessage The toast message to show.
     */
    public static void t(final String logMessage) {
        final Context context = DalvoMex.getApplicationContext();
        Toast.makeText(context, logMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Send a VERBOSE log message.
     *
     * @param logMessage The log message to print.
     */
    public static void v(String logMessage) {
        if (MLLog.isLoggable(Log.VERBOSE, "ML[MLLog]")) {
            v("ML[MLLog]", logMessage);
        }
    }

    /**
     * Send a VERBOSE log message.
     *
     * @param tag     Used to identify the source of a log message.
     * @param message The log message to send.
     */
    public static void v(String tag, String message) {
        if (MLLog.isLoggable(Log.VERBOSE, tag)) {
            wrapper.println(Log.VERBOSE, tag, message, null);
        }
    }

    /**
     * Send a WARN log message.
     *
     * @param logMessage The log message to print.
     */
    public static void w(String logMessage) {
        if (MLLog.isLoggable(Log.WARN, "ML[MLLog]")) {
            w("ML[MLLog]", logMessage);
        }
    }

    /**
     * Send a WARN log message.
     *
     * @param tag     Used to identify the source of a log message.
     * @param message The log message to send.
     */
    public static void w(String tag, String message) {
        if (MLLog.isLoggable(Log.WARN, tag)) {
            wrapper.println(Log.WARN, tag, message, null);
        }
    }
}
