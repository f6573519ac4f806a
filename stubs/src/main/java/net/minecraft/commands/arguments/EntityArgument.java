// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** An entity argument: @s, @p, @a, @r, @e or a player name. */
public class EntityArgument implements ArgumentType<EntitySelector> {
    public static final SimpleCommandExceptionType f_91436_ = new SimpleCommandExceptionType(Component.m_237115_("argument.entity.toomany")); // ERROR_NOT_SINGLE_ENTITY
    public static final SimpleCommandExceptionType f_91437_ = new SimpleCommandExceptionType(Component.m_237115_("argument.player.toomany")); // ERROR_NOT_SINGLE_PLAYER
    public static final SimpleCommandExceptionType f_91438_ = new SimpleCommandExceptionType(Component.m_237115_("argument.player.entities")); // ERROR_ONLY_PLAYERS_ALLOWED
    public static final SimpleCommandExceptionType f_91439_ = new SimpleCommandExceptionType(Component.m_237115_("argument.entity.notfound.entity")); // NO_ENTITIES_FOUND
    public static final SimpleCommandExceptionType f_91440_ = new SimpleCommandExceptionType(Component.m_237115_("argument.entity.notfound.player")); // NO_PLAYERS_FOUND
    private final boolean single, playersOnly;

    private EntityArgument(boolean single, boolean playersOnly) { this.single = single; this.playersOnly = playersOnly; }

    public static EntityArgument m_91466_() { return new EntityArgument(true, true); } // player
    public static EntityArgument m_91470_() { return new EntityArgument(false, true); } // players
    public static EntityArgument m_91449_() { return new EntityArgument(true, false); } // entity
    public static EntityArgument m_91460_() { return new EntityArgument(false, false); } // entities

    @Override
    public EntitySelector parse(StringReader r) throws CommandSyntaxException {
        EntitySelector s = EntitySelector.parse(r);
        // The cursor stays where parsing stopped, while Minecraft sets it back to zero before
        // throwing these errors.
        if (single && s.maxResults() > 1) throw (playersOnly ? f_91437_ : f_91436_).createWithContext(r);
        if (playersOnly && !s.playersOnly()) throw f_91438_.createWithContext(r);
        return s;
    }

    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException { // getPlayer
        // Unlike Minecraft, @-selectors need no permission level 2 here.
        List<ServerPlayer> l = ctx.getArgument(name, EntitySelector.class).findPlayers(ctx.getSource());
        if (l.isEmpty()) throw f_91440_.create();
        // Several players give the too-many error, while Minecraft throws no-players-found for any
        // count but one.
        if (l.size() > 1) throw f_91437_.create();
        return l.get(0);
    }
    public static Collection<ServerPlayer> m_91477_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException { // getPlayers
        List<ServerPlayer> l = ctx.getArgument(name, EntitySelector.class).findPlayers(ctx.getSource());
        if (l.isEmpty()) throw f_91440_.create();
        return l;
    }
}
