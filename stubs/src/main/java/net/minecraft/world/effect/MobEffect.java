// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

/** An effect kind. The base ticks do nothing; MobEffects overrides the ones with a per-tick action. */
public class MobEffect {
    private final MobEffectCategory category;
    private final int color;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public void m_6742_(LivingEntity entity, int amplifier) {} // applyEffectTick
    public boolean m_6584_(int duration, int amplifier) { return false; } // isDurationEffectTick
    public boolean m_8093_() { return false; } // isInstantenous

    public MobEffectCategory m_19483_() { return category; } // getCategory
    public int m_19484_() { return color; } // getColor
    public boolean m_19486_() { return category == MobEffectCategory.BENEFICIAL; } // isBeneficial

    public String m_19481_() { // getDescriptionId
        ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(this);
        return id == null ? "effect.unregistered" : "effect." + id.m_135827_() + "." + id.m_135815_();
    }
    public Component m_19482_() { return Component.m_237115_(m_19481_()); } // getDisplayName

    @Override public String toString() { return m_19481_(); }
}
