package com.dalvomex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The private files' running transfers, by task id, so that one can be cancelled; the store's usage.
 */
public class MLPrivateFileManager {

    static final Map<String, RestTask> tasks = new ConcurrentHashMap<>();

    /** The number of private files and the bytes they take. */
    public static void getUsageStatisticsInBackground(GetUsageCallback callback) {
        DalvoMex.runInBackground(PrivateFileRequests.getUsageStatistics(callback));
    }

    /** Registers the task and returns its new id. */
    static String addTask(RestTask task) {
        return MLFileManager.add(tasks, task);
    }

    static void removeTask(String taskId) {
        tasks.remove(taskId);
    }

    /** Cancels the task by its cancel() hook (it unregisters itself); false if none. */
    static boolean cancel(String taskId) {
        return MLFileManager.cancel(tasks, taskId);
    }
}
