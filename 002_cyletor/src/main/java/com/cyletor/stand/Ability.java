package com.cyletor.stand;

/** Every Stand ability with its cooldown in ticks. */
public enum Ability {
    /**
     * Cooldowns are in ticks at 20 per second, so 140 is 7 seconds.
     */
    BARRAGE(140),
    TIME_STOP(400),
    FINGER(40),
    KNIVES(40),
    /**
     * Zero cooldown, so this ability can be used again on the next tick.
     */
    GRAPPLE(0),
    PULL(40),
    FIRE_BIND(300),
    FIRE_CROSS(500),
    EMERALD_SPLASH(300),
    CONTROL(600),
    ARMOR(60),
    AFTERIMAGES(500),
    BEETLE_SIT(400),
    BEETLE_FRENZY(600),
    STEAL_STAND(600),
    MEMORY_DISC(500),
    DISC_SELF(200),
    BARNACLES(400),
    SCALE_VORTEX(900), CONTROL_STAND(500), CONVERT(600), DISGUISE(60), GOO_DOT(500), BEHIND_STRIKE(400),
    GASOLINE(100), DETONATE(200), BODY_SWAP(700), ARMY_MARK(100);

    public final int cooldownTicks;

    Ability(int cooldownTicks) {
        this.cooldownTicks = cooldownTicks;
    }

    public net.minecraft.network.chat.Component displayName() {
        // The key follows the constant name: FIRE_CROSS reads "ability.cyletor.fire_cross", so
        // renaming a constant changes its key.
        return net.minecraft.network.chat.Component.m_237115_("ability.cyletor." + name().toLowerCase(java.util.Locale.ROOT));
    }
}
