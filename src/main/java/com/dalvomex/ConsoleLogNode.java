/*
 * Writes a log line through android.util.Log, treating a null message as empty and appending the
 * throwable's stack trace on a new line.
 */
package com.dalvomex;

import android.util.Log;

/**
 * Prints log lines through android.util.Log.
 */
public class ConsoleLogNode {

    public void println(int priority, String tag, String msg, Throwable tr) {
        String text = msg == null ? "" : msg;
        if (tr != null) {
            text = text + "\n" + Log.getStackTraceString(tr);
        }
        Log.println(priority, tag, text);
    }
}
