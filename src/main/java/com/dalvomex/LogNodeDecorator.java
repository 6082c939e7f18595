package com.dalvomex;

/**
 * Passes each log line on to the node it wraps; MLLog.setWrapper puts another in its place.
 */
public class LogNodeDecorator {

    private final ConsoleLogNode next;

    public LogNodeDecorator(ConsoleLogNode next) {
        this.next = next;
    }

    public void println(int priority, String tag, String msg, Throwable tr) {
        if (next != null) {
            next.println(priority, tag, msg, tr);
        }
    }
}
