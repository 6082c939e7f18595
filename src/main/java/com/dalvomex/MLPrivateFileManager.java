package com.dalvomex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The private files' running transfers, by task id, so that one can be cancelled.
 */
class MLPrivateFileManager {

    static final Map<String, RestTask> tasks = new ConcurrentHashMap<>();

    /** Registers the task and returns its new id. */
    static String addTask(RestTask task) {
        return MLFileManager.add(tasks, task);
    }

    static void removeTask(String taskId) {
        tasks.remove(taskId);
    }

    /** Cancels the task by its prepare() hook (it unregisters itself); false if none. */
    static boolean cancel(String taskId) {
        return MLFileManager.cancel(tasks, taskId);
    }
}
