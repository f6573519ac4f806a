// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.food;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A player's hunger: food level, saturation, exhaustion; tick() regenerates and starves as on normal difficulty. */
public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;
    private int tickTimer;

    // eat
    public void m_38707_(int nutrition, float saturationModifier) {
        foodLevel = Math.min(nutrition + foodLevel, 20);
        saturationLevel = Math.min(saturationLevel + nutrition * saturationModifier * 2.0F, foodLevel);
    }

    // eat (an item's food values)
    public void m_38712_(Item item, ItemStack stack) {
        FoodProperties food = item.m_41473_();
        if (food != null) m_38707_(food.m_38744_(), food.m_38745_());
    }

    // tick
    public void m_38710_(Player player) {
        if (exhaustionLevel > 4.0F) {
            exhaustionLevel -= 4.0F;
            // Minecraft skips this food loss on peaceful difficulty; this stub never checks
            // difficulty.
            if (saturationLevel > 0.0F) saturationLevel = Math.max(saturationLevel - 1.0F, 0.0F);
            else foodLevel = Math.max(foodLevel - 1, 0);
        }
        float health = player.m_21223_();
        boolean hurt = health > 0.0F && health < player.m_21233_();
        // Minecraft regenerates health only while the naturalRegeneration game rule is on; here
        // game rules are ignored.
        if (saturationLevel > 0.0F && hurt && foodLevel >= 20) {
            if (++tickTimer >= 10) {
                float f = Math.min(saturationLevel, 6.0F);
                player.m_5634_(f / 6.0F);
                m_38703_(f);
                tickTimer = 0;
            }
        } else if (foodLevel >= 18 && hurt) {
            if (++tickTimer >= 80) {
                player.m_5634_(1.0F);
                m_38703_(6.0F);
                tickTimer = 0;
            }
        } else if (foodLevel <= 0) {
            if (++tickTimer >= 80) {
                if (health > 1.0F) player.m_6469_(player.m_269291_().m_269064_(), 1.0F);
                tickTimer = 0;
            }
        } else {
            tickTimer = 0;
        }
    }

    // readAdditionalSaveData
    public void m_38715_(CompoundTag tag) {
        if (tag.m_128425_("foodLevel", 99)) {
            foodLevel = tag.m_128451_("foodLevel");
            tickTimer = tag.m_128451_("foodTickTimer");
            saturationLevel = tag.m_128457_("foodSaturationLevel");
            exhaustionLevel = tag.m_128457_("foodExhaustionLevel");
        }
    }

    // addAdditionalSaveData
    public void m_38719_(CompoundTag tag) {
        tag.m_128405_("foodLevel", foodLevel);
        tag.m_128405_("foodTickTimer", tickTimer);
        tag.m_128350_("foodSaturationLevel", saturationLevel);
        tag.m_128350_("foodExhaustionLevel", exhaustionLevel);
    }

    public int m_38702_() { return foodLevel; } // getFoodLevel
    public boolean m_38721_() { return foodLevel < 20; } // needsFood
    public void m_38703_(float exhaustion) { exhaustionLevel = Math.min(exhaustionLevel + exhaustion, 40.0F); } // addExhaustion
    public float m_150380_() { return exhaustionLevel; } // getExhaustionLevel
    public float m_38722_() { return saturationLevel; } // getSaturationLevel
    public void m_38705_(int foodLevel) { this.foodLevel = foodLevel; } // setFoodLevel
    public void m_38717_(float saturation) { this.saturationLevel = saturation; } // setSaturation
    public void m_150378_(float exhaustion) { this.exhaustionLevel = exhaustion; } // setExhaustion
}
