// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** A parsed selector: kind (s, p, a, r, e) or a player name. */
public class EntitySelector {
    private static final SimpleCommandExceptionType UNKNOWN = new SimpleCommandExceptionType(Component.m_237115_("argument.entity.selector.unknown"));
    private final char kind;
    private final String name;

    private EntitySelector(char kind, String name) { this.kind = kind; this.name = name; }

    public static EntitySelector parse(StringReader r) throws CommandSyntaxException {
        if (r.canRead() && r.peek() == '@') {
            r.skip();
            char k = r.canRead() ? r.read() : ' ';
            // Nothing after the kind letter is read, while Minecraft parses bracketed filters such
            // as limit, type and distance there.
            if ("spare".indexOf(k) < 0) throw UNKNOWN.createWithContext(r);
            return new EntitySelector(k, null);
        }
        // Text is only a player name here, while Minecraft also accepts an entity UUID and rejects
        // empty names or names over 16 characters.
        return new EntitySelector('n', r.readUnquotedString());
    }

    public int maxResults() { return kind == 's' || kind == 'p' || kind == 'r' || kind == 'n' ? 1 : Integer.MAX_VALUE; }
    public boolean playersOnly() { return kind != 'e'; }

    public List<Entity> findEntities(CommandSourceStack src) {
        List<Entity> out = new ArrayList<>();
        switch (kind) {
            case 's' -> { if (src.m_81373_() != null) out.add(src.m_81373_()); }
            case 'e' -> { for (var l : src.m_81377_().m_129785_()) for (Entity e : l.m_8583_()) if (e.m_6084_()) out.add(e); }
            default -> out.addAll(findPlayers(src));
        }
        return out;
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack src) {
        List<ServerPlayer> all = new ArrayList<>(src.m_81377_().m_6846_().m_11314_());
        List<ServerPlayer> out = new ArrayList<>();
        switch (kind) {
            case 's' -> { if (src.m_81373_() instanceof ServerPlayer p) out.add(p); }
            case 'a' -> out.addAll(all);
            case 'p' -> all.stream().filter(p -> p.m_9236_() == src.m_81372_())
                    .min(Comparator.comparingDouble(p -> p.m_20238_(src.m_81371_()))).ifPresent(out::add);
            case 'r' -> { if (!all.isEmpty()) out.add(all.get(src.m_81372_().f_46441_.m_188503_(all.size()))); }
            case 'e' -> { for (Entity e : findEntities(src)) if (e instanceof ServerPlayer p) out.add(p); }
            default -> { ServerPlayer p = src.m_81377_().m_6846_().m_11255_(name); if (p != null) out.add(p); }
        }
        return out;
    }
}
