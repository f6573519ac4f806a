// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import java.util.Collection;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** The vanilla /xp command: /xp add <targets> <amount> levels gives each target that many levels. */
public class ExperienceCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The command is registered only as xp with only the add levels branch, while Minecraft
        // registers experience with xp as an alias and also has set, query and points forms.
        dispatcher.register(Commands.m_82127_("xp").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("add").then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(Integer.MIN_VALUE, Integer.MAX_VALUE))
                                .then(Commands.m_82127_("levels").executes(ctx -> addLevels(ctx.getSource(),
                                        EntityArgument.m_91477_(ctx, "targets"), IntegerArgumentType.getInteger(ctx, "amount"))))))));
    }

    private static int addLevels(CommandSourceStack source, Collection<ServerPlayer> targets, int amount) {
        for (ServerPlayer p : targets) p.m_6749_(amount);
        source.m_288197_(() -> targets.size() == 1
                ? Component.m_237110_("commands.experience.add.levels.success.single", amount, targets.iterator().next().m_5446_())
                : Component.m_237110_("commands.experience.add.levels.success.multiple", amount, targets.size()), true);
        return targets.size();
    }
}
