package com.example.myspellsaddon.entity.ai;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs work a number of server ticks from now. {@link #tick()} is called once per server tick; a
 * task scheduled with a delay of 0 or less runs at the next tick, and a task scheduled while the
 * tasks are running with a delay of 0 runs in that same pass.
 */
public final class DelayedTaskScheduler {
    private record Task(Runnable work, long dueTick) {}

    private static final List<Task> TASKS = new ArrayList<>();
    private static long currentTick;

    private DelayedTaskScheduler() {
    }

    public static synchronized void schedule(Runnable work, int ticks) {
        TASKS.add(new Task(work, currentTick + Math.max(0, ticks)));
    }

    /** Advances one tick and runs every task that is due, in the order they were scheduled. */
    public static void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (DelayedTaskScheduler.class) {
            currentTick++;
        }
        while (true) {
            synchronized (DelayedTaskScheduler.class) {
                due.clear();
                TASKS.removeIf(task -> task.dueTick() <= currentTick && due.add(task));
            }
            if (due.isEmpty()) return;
            for (Task task : due) task.work().run();
        }
    }
}
