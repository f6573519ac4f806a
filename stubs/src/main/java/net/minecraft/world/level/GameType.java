// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL("survival"), CREATIVE("creative"), ADVENTURE("adventure"), SPECTATOR("spectator");
    private final String name;
    GameType(String name) { this.name = name; }
    public String m_46405_() { return name; } // getName
    public boolean m_46408_() { return this == CREATIVE; } // isCreative
    public static GameType m_46400_(String name) { for (GameType t : values()) if (t.name.equals(name)) return t; return SURVIVAL; } // byName
}
