// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Who runs a command, where, and with which permission level; feedback goes to the entity. */
public class CommandSourceStack implements SharedSuggestionProvider {
    public static final SimpleCommandExceptionType f_81288_ = new SimpleCommandExceptionType(Component.m_237115_("permissions.requires.player")); // ERROR_NOT_PLAYER
    @Nullable private final Entity entity;
    private final Vec3 position;
    private final float yRot, xRot;
    private final ServerLevel level;
    private final int permission;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final boolean silent;

    /**
     * No separate command source is taken, while Minecraft routes feedback through one, so a
     * console or command block source without an entity still gets messages.
     */
    public CommandSourceStack(@Nullable Entity entity, Vec3 pos, float yRot, float xRot, ServerLevel level, int permission, String textName, Component displayName, MinecraftServer server) {
        this(entity, pos, yRot, xRot, level, permission, textName, displayName, server, false);
    }
    private CommandSourceStack(@Nullable Entity entity, Vec3 pos, float yRot, float xRot, ServerLevel level, int permission, String textName, Component displayName, MinecraftServer server, boolean silent) {
        this.entity = entity; this.position = pos; this.yRot = yRot; this.xRot = xRot; this.level = level;
        this.permission = permission; this.textName = textName; this.displayName = displayName; this.server = server; this.silent = silent;
    }

    public CommandSourceStack m_81325_(int perm) { return new CommandSourceStack(entity, position, yRot, xRot, level, perm, textName, displayName, server, silent); } // withPermission
    public CommandSourceStack m_81324_() { return new CommandSourceStack(entity, position, yRot, xRot, level, permission, textName, displayName, server, true); } // withSuppressedOutput
    public boolean m_6761_(int level) { return permission >= level; } // hasPermission
    @Nullable public Entity m_81373_() { return entity; } // getEntity
    @Nullable public ServerPlayer m_230896_() { return entity instanceof ServerPlayer p ? p : null; } // getPlayer
    public ServerPlayer m_81375_() throws CommandSyntaxException { // getPlayerOrException
        if (entity instanceof ServerPlayer p) return p;
        throw f_81288_.create();
    }
    public ServerLevel m_81372_() { return level; } // getLevel
    public MinecraftServer m_81377_() { return server; } // getServer
    public Vec3 m_81371_() { return position; } // getPosition
    public String m_81368_() { return textName; } // getTextName
    public Component m_81357_() { return displayName; } // getDisplayName

    /** sendSuccess: feedback to the one who ran the command. */
    public void m_288197_(Supplier<Component> msg, boolean broadcastToOps) {
        // broadcastToOps is ignored, while Minecraft, when asked, also relays success to
        // operators.
        if (!silent && entity != null) entity.m_213846_(msg.get());
    }
    /** sendFailure: an error line, in red. */
    public void m_81352_(Component msg) {
        if (!silent && entity != null) entity.m_213846_(Component.m_237119_().m_7220_(msg).m_130940_(net.minecraft.ChatFormatting.RED));
    }
}
