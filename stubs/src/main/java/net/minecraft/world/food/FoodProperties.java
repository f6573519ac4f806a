// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.food;

public class FoodProperties {
    private final int nutrition;
    private final float saturationModifier;
    private final boolean isMeat;
    private final boolean canAlwaysEat;
    private final boolean fastFood;

    FoodProperties(int nutrition, float saturationModifier, boolean isMeat, boolean canAlwaysEat, boolean fastFood) {
        this.nutrition = nutrition;
        this.saturationModifier = saturationModifier;
        this.isMeat = isMeat;
        this.canAlwaysEat = canAlwaysEat;
        this.fastFood = fastFood;
    }

    public int m_38744_() { return nutrition; } // getNutrition
    public float m_38745_() { return saturationModifier; } // getSaturationModifier
    public boolean m_38746_() { return isMeat; } // isMeat
    public boolean m_38747_() { return canAlwaysEat; } // canAlwaysEat
    public boolean m_38748_() { return fastFood; } // isFastFood

    public static class Builder {
        private int nutrition;
        private float saturationModifier;
        private boolean isMeat;
        private boolean canAlwaysEat;
        private boolean fastFood;

        public Builder m_38760_(int nutrition) { this.nutrition = nutrition; return this; } // nutrition
        public Builder m_38758_(float mod) { this.saturationModifier = mod; return this; } // saturationMod
        public Builder m_38757_() { this.isMeat = true; return this; } // meat
        public Builder m_38765_() { this.canAlwaysEat = true; return this; } // alwaysEat
        public Builder m_38766_() { this.fastFood = true; return this; } // fast
        /**
         * Build carries no status effects in this stub, whereas the real builder also collects
         * effects added with effect() and passes them to FoodProperties.
         */
        public FoodProperties m_38767_() { return new FoodProperties(nutrition, saturationModifier, isMeat, canAlwaysEat, fastFood); } // build
    }
}
