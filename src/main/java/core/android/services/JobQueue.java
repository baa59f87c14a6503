/*
 * Keeps a bounded first-in, first-out queue of boolean jobs. All methods are synchronized, so
 * activities on different threads can call them. Once the queue is full, each new job pushes out
 * the oldest one.
 */
package core.android.services;

import android.app.Activity;

import java.util.ArrayDeque;

/**
 * The app's pending jobs, at most `capacity` (the oldest is dropped). Each job is a flag an activity
 * hands in (a store visit hands in true); while paused no job is taken. Nothing in the app takes
 * jobs out yet.
 */
public class JobQueue {
    private final int capacity;
    /**
     * The oldest job is at the head, which poll removes.
     */
    private final ArrayDeque<Boolean> jobs = new ArrayDeque<>();
    private boolean paused = false;

    public JobQueue(int capacity) {
        this.capacity = capacity;
    }

    public synchronized void start(Activity activity) {
    }

    public synchronized void enqueue(Activity activity, boolean job) {
        // A job handed in while paused is discarded, not kept until resume.
        if (paused) {
            return;
        }
        // For example, with capacity 2 and [a, b] in the queue, enqueuing c leaves [b, c].
        if (jobs.size() == capacity) {
            jobs.poll();
        }
        jobs.add(job);
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
    }
}
