// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.entity.player;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.item.Item;

/** Per-item use cooldowns of one player, counted in ticks. */
public class ItemCooldowns {
    private final Map<Item, int[]> cooldowns = new HashMap<>(); // {start, end}
    private int tickCount;

    public boolean m_41519_(Item item) { return m_41521_(item, 0) > 0; } // isOnCooldown
    public float m_41521_(Item item, float pt) { // getCooldownPercent
        int[] c = cooldowns.get(item);
        if (c == null) return 0;
        float total = c[1] - c[0], left = c[1] - (tickCount + pt);
        return Math.max(0, Math.min(1, left / total));
    }
    public void m_41524_(Item item, int ticks) { cooldowns.put(item, new int[] {tickCount, tickCount + ticks}); } // addCooldown
    public void m_41527_(Item item) { cooldowns.remove(item); } // removeCooldown
    public void m_41518_() { tickCount++; cooldowns.values().removeIf(c -> c[1] <= tickCount); } // tick
}
