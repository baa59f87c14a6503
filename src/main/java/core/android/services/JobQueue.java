package core.android.services;

import android.app.Activity;

import java.util.ArrayDeque;

/**
 * The app's pending jobs for its activity, at most `capacity` (the oldest is dropped). Each job is
 * a flag an activity hands in (a store visit hands in true); start() binds the queue to the running
 * activity, and while paused no job is taken.
 */
public class JobQueue {
    private final int capacity;
    private final ArrayDeque<Boolean> jobs = new ArrayDeque<>();
    private Activity activity = null;
    private boolean paused = false;

    public JobQueue(int capacity) {
        this.capacity = capacity;
    }

    public synchronized void start(Activity activity) {
        this.activity = activity;
    }

    public synchronized void enqueue(Activity activity, boolean job) {
        if (paused) {
            return;
        }
        if (jobs.size() == capacity) {
            jobs.poll();
        }
        jobs.add(job);
        this.activity = activity;
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
    }
}
