// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Runs the usable goals of a mob by priority each tick. */
public class GoalSelector {
    private record Entry(int priority, Goal goal, boolean[] running) {}
    private final List<Entry> goals = new ArrayList<>();

    public void m_25352_(int priority, Goal goal) { // addGoal
        goals.add(new Entry(priority, goal, new boolean[1]));
        goals.sort(Comparator.comparingInt(Entry::priority));
    }
    public void m_25363_(Goal goal) { goals.removeIf(e -> { if (e.goal == goal && e.running[0]) goal.m_8041_(); return e.goal == goal; }); } // removeGoal
    public void m_262460_(java.util.function.Predicate<Goal> p) { goals.removeIf(e -> p.test(e.goal)); } // removeAllGoals

    public void m_25373_() { // tick
        for (Entry e : new ArrayList<>(goals)) {
            if (e.running[0] && !e.goal.m_8045_()) { e.running[0] = false; e.goal.m_8041_(); }
            else if (!e.running[0] && e.goal.m_8036_()) { e.running[0] = true; e.goal.m_8056_(); }
            if (e.running[0]) e.goal.m_8037_();
        }
    }
}
