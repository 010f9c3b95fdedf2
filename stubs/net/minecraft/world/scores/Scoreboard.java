// Stand-in for Minecraft's scoreboard: its objectives and their scores.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class Scoreboard {
    private final Map<String, Objective> objectives = new HashMap<>();

    public Objective getObjective(String name) { return objectives.get(name); }

    public void removeObjective(Objective objective) { objectives.remove(objective.name()); }

    /**
     * Ignores the criteria and render settings and replaces a same-named objective, where
     * Minecraft's throws.
     */
    public Objective addObjective(String name, ObjectiveCriteria criteria, Component title,
            ObjectiveCriteria.RenderType renderType, boolean displayAutoUpdate, Object numberFormat) {
        Objective objective = new Objective(name, title, new HashMap<>());
        objectives.put(name, objective);
        return objective;
    }

    public ScoreAccess getOrCreatePlayerScore(ScoreHolder holder, Objective objective) {
        return value -> objective.scores().put(holder.name(), value);
    }

    public void setDisplayObjective(DisplaySlot slot, Objective objective) {} // the server shows it to its players
}
