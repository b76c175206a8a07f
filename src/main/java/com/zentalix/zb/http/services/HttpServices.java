package com.zentalix.zb.http.services;

import android.util.Log;

import com.zentalix.zb.ndsip.Rtsp4NdispTask;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs queued Tasks one at a time, in order, on a daemon worker thread.
 */
public class HttpServices {

    private static final HttpServices instance = new HttpServices();

    /** An unbounded queue whose put never blocks, so it throws no InterruptedException. */
    public static class TaskQueue extends LinkedBlockingQueue<Task> {
        @Override
        public void put(Task task) {
            offer(task);
        }
    }

    public final TaskQueue tasksQueues = new TaskQueue();

    private HttpServices() {
        Thread worker = new Thread("HttpServices") {
            @Override
            public void run() {
                while (true) {
                    Task task;
                    try {
                        task = tasksQueues.take();
                    } catch (InterruptedException e) {
                        return;
                    }
                    try {
                        task.run();
                    } catch (RuntimeException e) {
                        Log.e("HttpServices", "task failed", e);
                    }
                }
            }
        };
        worker.setDaemon(true);
        worker.start();
    }

    public static HttpServices getInstance() {
        return instance;
    }

    /** Runs the task at once on a thread of its own, bypassing the queue. */
    public void execTaskByOneThread(Task task) {
        new Thread(task, "HttpTask").start();
    }

    public void sendPtzByRtsp(Rtsp4NdispTask task) {
        new Thread(task, "Rtsp4Ndisp").start();
    }
}
