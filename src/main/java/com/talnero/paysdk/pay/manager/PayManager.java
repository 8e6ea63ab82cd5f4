package com.talnero.paysdk.pay.manager;

import android.app.Application;

import com.talnero.common.context.AppContext;
import com.talnero.paysdk.base.config.AppConfig;
import com.talnero.paysdk.base.store.PrefsStore;
import com.talnero.paysdk.pay.PayListener;
import com.talnero.paysdk.pay.PayRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the payments in progress by their request id.
 */
public class PayManager {
    private static final PayManager instance = new PayManager();
    private final Map<Integer, PayTask> tasks = new HashMap<>();

    public static PayManager getInstance() {
        return instance;
    }

    public void init(Application app) {
        AppContext.set(app);
        PrefsStore.putLong("key_app_start_time", System.currentTimeMillis());
    }

    public PayListener getEventListener() {
        return AppConfig.getPayListener();
    }

    public Map<Integer, PayTask> getTasks() {
        return tasks;
    }

    public void addTask(int requestId, PayTask task) {
        tasks.put(requestId, task);
    }

    public PayTask getTask(int requestId) {
        return tasks.get(requestId);
    }

    /**
     * Stores each task's request, so that activate can rebuild the task in a new process.
     */
    public void saveState() {
        for (Map.Entry<Integer, PayTask> entry : tasks.entrySet()) {
            if (entry.getValue().getRequest() != null) {
                PrefsStore.putString("key_task_" + entry.getKey(), entry.getValue().getRequest().toJson());
            }
        }
    }

    /**
     * Rebuilds a task that is not in memory from the request that saveState stored. The
     * rebuilt task has no listener.
     */
    public void activate(int requestId) {
        if (tasks.containsKey(requestId)) {
            return;
        }
        String json = PrefsStore.getString("key_task_" + requestId);
        PayRequest request = PayRequest.fromJson(json);
        if (request != null) {
            PayTask task = new PayTask();
            task.setRequest(request);
            tasks.put(requestId, task);
        }
    }
}
