// Plain stand-in for Minecraft's GoalSelector: each tick stops goals that can't go on, starts goals that can
// (a lower priority number wins a shared flag and interrupts a worse goal holding it), then ticks the running ones.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

public class GoalSelector {
    private final List<Entry> entries = new ArrayList<>();

    /** addGoal */
    public void m_25352_(int priority, Goal goal) {
        int at = 0;
        while (at < entries.size() && entries.get(at).priority <= priority) at++;
        entries.add(at, new Entry(priority, goal));
    }

    /** removeAllGoals: the matching goals are stopped if running, then dropped */
    public void m_262460_(Predicate<Goal> filter) {
        entries.removeIf(e -> {
            if (!filter.test(e.goal)) return false;
            if (e.running) e.goal.m_8041_();
            return true;
        });
    }

    /** tick */
    public void m_25373_() {
        for (Entry e : List.copyOf(entries)) {
            if (e.running && !e.goal.m_8045_()) stop(e);
        }
        for (Entry e : List.copyOf(entries)) {
            if (e.running || !entries.contains(e)) continue;
            List<Entry> blockers = new ArrayList<>();
            boolean free = true;
            for (Entry r : entries) {
                if (!r.running || Collections.disjoint(r.goal.m_7684_(), e.goal.m_7684_())) continue;
                if (r.priority > e.priority && r.goal.m_6767_()) blockers.add(r);
                else free = false;
            }
            if (!free || !e.goal.m_8036_()) continue;
            blockers.forEach(this::stop);
            e.running = true;
            e.goal.m_8056_();
        }
        for (Entry e : List.copyOf(entries)) {
            if (e.running) e.goal.m_8037_();
        }
    }

    private void stop(Entry e) {
        e.running = false;
        e.goal.m_8041_();
    }

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
