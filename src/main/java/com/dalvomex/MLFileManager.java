package com.dalvomex;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The public files' running transfers, by task id, so that one can be cancelled.
 */
class MLFileManager {

    static final Map<String, RestTask> tasks = new ConcurrentHashMap<>();

    /** Registers the task and returns its new id. */
    static String addTask(RestTask task) {
        return add(tasks, task);
    }

    static void removeTask(String taskId) {
        tasks.remove(taskId);
    }

    /** Cancels the task by its cancel() hook (it unregisters itself); false if none. */
    static boolean cancel(String taskId) {
        return cancel(tasks, taskId);
    }

    static String add(Map<String, RestTask> tasks, RestTask task) {
        String taskId = UUID.randomUUID().toString();
        tasks.put(taskId, task);
        return taskId;
    }

    static boolean cancel(Map<String, RestTask> tasks, String taskId) {
        RestTask task = taskId == null ? null : tasks.get(taskId);
        if (task != null) {
            task.cancel();
        }
        return task != null;
    }
}
