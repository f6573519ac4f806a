/*
 * Builds the server-side /jojo command tree and implements each branch as a static handler that
 * reads Brigadier arguments, changes player stand state or global managers, and reports back
 * through the command source. register runs on the command registration event and wires literals
 * and arguments to the handlers below, and config() adds the settings subtree. Handlers that
 * change per-player StandData call StandCapability.sync afterward so the change is sent on. Each
 * handler returns an int result, usually the number of targets affected, or 0 when nothing was
 * done.
 */
package com.cyletor.command;

import com.cyletor.JojoConfig;
import com.cyletor.entity.CoinBombEntity;
import com.cyletor.entity.KnifeEntity;
import com.cyletor.entity.ParallelCloneEntity;
import com.cyletor.entity.RoadRollerEntity;
import com.cyletor.entity.SheerHeartAttackEntity;
import com.cyletor.item.StandArrowItem;
import com.cyletor.item.StandItems;
import com.cyletor.mih.AccelerationManager;
import com.cyletor.registry.ModItems;
import com.cyletor.stand.StandCapability;
import com.cyletor.stand.StandData;
import com.cyletor.stand.StandServer;
import com.cyletor.stand.StandType;
import com.cyletor.timestop.TimeStopManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "cyletor")
public final class JojoCommands {

    /**
     * Tab completion for stand names offers every StandType id except NONE. Suggestions do not
     * restrict what is typed, so give still checks the word through StandType.byId.
     */
    private static final SuggestionProvider<CommandSourceStack> STANDS = (c, b) ->
            SharedSuggestionProvider.m_82981_(Arrays.stream(StandType.values())
                    .filter(t -> t != StandType.NONE).map(t -> t.id), b);

    /**
     * Each row pairs usage text, shown verbatim, with a translation suffix that help() appends to
     * "command.cyletor.help." to look up the description. Adding a row here does not register a
     * command, and registering a command does not list it here.
     */
    private static final String[][] HELP = {
            {"/jojo stand give <players> <stand>", "stand_give"},
            {"/jojo stand random <players>", "stand_random"},
            {"/jojo stand remove <players>", "stand_remove"},
            {"/jojo stand summon|dismiss <players>", "stand_summon"},
            {"/jojo stand info [player]", "stand_info"},
            {"/jojo stand list", "stand_list"},
            {"/jojo skill <players> <1-7>", "skill"},
            {"/jojo cooldowns reset [players]", "cd_reset"},
            {"/jojo cooldowns on|off", "cd_toggle"},
            {"/jojo timestop start <seconds> [player]", "ts_start"},
            {"/jojo timestop stop", "ts_stop"},
            {"/jojo acceleration start [player]", "accel_start"},
            {"/jojo acceleration stop", "accel_stop"},
            {"/jojo souls set|add <players> <amount>", "souls"},
            {"/jojo items [players]", "items"},
            {"/jojo cleanup", "cleanup"},
            {"/jojo config <setting> <value>", "config"},
    };

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // One root literal "jojo" carries every subcommand, and running it bare or with "help"
        // prints the help list. Most branches sit behind a requires gate with level 2, while help,
        // stand info and stand list have none. Where a player argument is optional, the
        // no-argument executes uses the command source's own player.
        CommandDispatcher<CommandSourceStack> d = event.getDispatcher();
        d.register(Commands.m_82127_("jojo")
                .executes(JojoCommands::help)
                .then(Commands.m_82127_("help").executes(JojoCommands::help))
                .then(Commands.m_82127_("stand")
                        .then(Commands.m_82127_("give").requires(s -> s.m_6761_(2))
                                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                        .then(Commands.m_82129_("stand", StringArgumentType.word())
                                                .suggests(STANDS).executes(JojoCommands::give))))
                        .then(Commands.m_82127_("random").requires(s -> s.m_6761_(2))
                                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                        .executes(JojoCommands::random)))
                        .then(Commands.m_82127_("remove").requires(s -> s.m_6761_(2))
                                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                        .executes(JojoCommands::remove)))
                        .then(Commands.m_82127_("summon").requires(s -> s.m_6761_(2))
                                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                        .executes(c -> summon(c, true))))
                        .then(Commands.m_82127_("dismiss").requires(s -> s.m_6761_(2))
                                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                        .executes(c -> summon(c, false))))
                        .then(Commands.m_82127_("info")
                                .executes(c -> info(c, c.getSource().m_81375_()))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(c -> info(c, EntityArgument.m_91474_(c, "target")))))
                        .then(Commands.m_82127_("list").executes(JojoCommands::list)))
                .then(Commands.m_82127_("skill").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .then(Commands.m_82129_("slot", IntegerArgumentType.integer(1, 7))
                                        .executes(JojoCommands::skill))))
                .then(Commands.m_82127_("cooldowns").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82127_("reset")
                                .executes(c -> resetCd(c, List.of(c.getSource().m_81375_())))
                                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                        .executes(c -> resetCd(c, EntityArgument.m_91477_(c, "targets")))))
                        .then(Commands.m_82127_("off").executes(c -> toggleCd(c, true)))
                        .then(Commands.m_82127_("on").executes(c -> toggleCd(c, false))))
                .then(Commands.m_82127_("timestop").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82127_("start")
                                .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1, 600))
                                        .executes(c -> tsStart(c, c.getSource().m_81375_()))
                                        .then(Commands.m_82129_("stopper", EntityArgument.m_91466_())
                                                .executes(c -> tsStart(c, EntityArgument.m_91474_(c, "stopper"))))))
                        .then(Commands.m_82127_("stop").executes(c -> {
                            // Stops time in the command source's level. The result of stop is not
                            // checked, so the success message is sent and 1 is returned either
                            // way.
                            TimeStopManager.stop(c.getSource().m_81372_());
                            c.getSource().m_288197_(
                                    () -> Component.m_237115_("command.cyletor.timestop.stopped"), true);
                            return 1;
                        })))
                .then(Commands.m_82127_("acceleration").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82127_("start")
                                .executes(c -> accelStart(c, c.getSource().m_81375_()))
                                .then(Commands.m_82129_("user", EntityArgument.m_91466_())
                                        .executes(c -> accelStart(c, EntityArgument.m_91474_(c, "user")))))
                        .then(Commands.m_82127_("stop").executes(c -> {
                            // Same shape as timestop stop: it ends acceleration for the source's
                            // level and always reports success with result 1.
                            AccelerationManager.stop(c.getSource().m_81372_());
                            c.getSource().m_288197_(
                                    () -> Component.m_237115_("command.cyletor.acceleration.stopped"), true);
                            return 1;
                        })))
                .then(Commands.m_82127_("souls").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0, 1000))
                                                .executes(c -> souls(c, false)))))
                        .then(Commands.m_82127_("add")
                                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(-1000, 1000))
                                                .executes(c -> souls(c, true))))))
                .then(Commands.m_82127_("items").requires(s -> s.m_6761_(2))
                        .executes(c -> items(c, List.of(c.getSource().m_81375_())))
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .executes(c -> items(c, EntityArgument.m_91477_(c, "targets")))))
                .then(Commands.m_82127_("cleanup").requires(s -> s.m_6761_(2))
                        .executes(JojoCommands::cleanup))
                .then(config()));
    }

    // --- /jojo config ---------------------------------------------------------

    private static LiteralArgumentBuilder<CommandSourceStack> config() {
        // The bare config literal prints current values through showConfig. Each child literal
        // takes one value argument whose range Brigadier enforces before the lambda runs, so the
        // ForgeConfigSpec set calls only receive values inside these bounds.
        var root = Commands.m_82127_("config").requires(s -> s.m_6761_(2))
                .executes(JojoCommands::showConfig);
        root.then(intSetting("timeStopSeconds", JojoConfig.TIME_STOP_SECONDS, 1, 60));
        root.then(intSetting("timeStopCooldown", JojoConfig.TIME_STOP_COOLDOWN, 0, 3600));
        // Example: "/jojo config accelerationDuration 10" is rejected by the argument parser
        // because 10 is below the minimum of 15, so ACCELERATION_SECONDS keeps its value.
        root.then(intSetting("accelerationDuration", JojoConfig.ACCELERATION_SECONDS, 15, 180));
        root.then(intSetting("accelerationCooldown", JojoConfig.ACCELERATION_COOLDOWN, 0, 3600));
        root.then(intSetting("soulsForHeaven", JojoConfig.SOULS_FOR_HEAVEN, 1, 1000));
        // damageMultiplier is built inline instead of through a helper because it is the only
        // double setting. It accepts 0.0 to 100.0 inclusive.
        root.then(Commands.m_82127_("damageMultiplier").then(
                Commands.m_82129_("value", DoubleArgumentType.doubleArg(0.0, 100.0)).executes(c -> {
                    double v = DoubleArgumentType.getDouble(c, "value");
                    JojoConfig.DAMAGE_MULTIPLIER.set(v);
                    return configSet(c, "damageMultiplier", String.valueOf(v));
                })));
        root.then(boolSetting("standGriefing", JojoConfig.STAND_GRIEFING));
        root.then(boolSetting("freezeBlockEntities", JojoConfig.FREEZE_BLOCK_ENTITIES));
        return root;
    }

    /**
     * Builds "<name> <value>" for an integer setting: it parses the value, writes it to the spec,
     * then reports it through configSet. The name string is used both as the literal and in the
     * feedback message, so it should match the row label in showConfig for the output to read
     * consistently.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> intSetting(
            String name, ForgeConfigSpec.IntValue spec, int min, int max) {
        return Commands.m_82127_(name).then(
                Commands.m_82129_("value", IntegerArgumentType.integer(min, max)).executes(c -> {
                    int v = IntegerArgumentType.getInteger(c, "value");
                    spec.set(v);
                    return configSet(c, name, String.valueOf(v));
                }));
    }

    /**
     * Boolean counterpart of intSetting, whose value argument accepts true or false.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> boolSetting(
            String name, ForgeConfigSpec.BooleanValue spec) {
        return Commands.m_82127_(name).then(
                Commands.m_82129_("value", BoolArgumentType.bool()).executes(c -> {
                    boolean v = BoolArgumentType.getBool(c, "value");
                    spec.set(v);
                    return configSet(c, name, String.valueOf(v));
                }));
    }

    /**
     * Shared success feedback for every config write. It always returns 1 because exactly one
     * setting changed.
     */
    private static int configSet(CommandContext<CommandSourceStack> c, String name, String value) {
        c.getSource().m_288197_(
                () -> Component.m_237110_("command.cyletor.config.set", name, value), true);
        return 1;
    }

    private static int showConfig(CommandContext<CommandSourceStack> c) {
        // Rows read each spec's current value at call time, so the output reflects any set made
        // earlier through these commands. The cooldowns row comes from the StandServer.noCooldowns
        // flag, which cooldowns on/off changes, not from JojoConfig.
        String[][] rows = {
                {"timeStopSeconds", String.valueOf(JojoConfig.TIME_STOP_SECONDS.get())},
                {"timeStopCooldown", String.valueOf(JojoConfig.TIME_STOP_COOLDOWN.get())},
                {"accelerationDuration", String.valueOf(JojoConfig.ACCELERATION_SECONDS.get())},
                {"accelerationCooldown", String.valueOf(JojoConfig.ACCELERATION_COOLDOWN.get())},
                {"soulsForHeaven", String.valueOf(JojoConfig.SOULS_FOR_HEAVEN.get())},
                {"damageMultiplier", String.valueOf(JojoConfig.DAMAGE_MULTIPLIER.get())},
                {"standGriefing", String.valueOf(JojoConfig.STAND_GRIEFING.get())},
                {"freezeBlockEntities", String.valueOf(JojoConfig.FREEZE_BLOCK_ENTITIES.get())},
                {"cooldowns", StandServer.noCooldowns ? "off" : "on"},
        };
        c.getSource().m_288197_(
                () -> Component.m_237115_("command.cyletor.config.title")
                        .m_130940_(ChatFormatting.GOLD), false);
        // Prints one chat line per row: a gray label indented by two spaces, followed by the value
        // in white.
        for (String[] r : rows) {
            c.getSource().m_288197_(
                    () -> Component.m_237113_("  " + r[0] + ": ").m_130940_(ChatFormatting.GRAY)
                            .m_7220_(Component.m_237113_(r[1]).m_130940_(ChatFormatting.WHITE)), false);
        }
        return 1;
    }

    // --- help -----------------------------------------------------------------

    private static int help(CommandContext<CommandSourceStack> c) {
        // Sends the title line first, then one line per HELP row in array order: yellow usage, a
        // dark gray separator, and the gray translated description.
        c.getSource().m_288197_(() -> Component.m_237115_("command.cyletor.help.title")
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
        for (String[] line : HELP) {
            c.getSource().m_288197_(() -> Component.m_237113_(line[0]).m_130940_(ChatFormatting.YELLOW)
                    .m_7220_(Component.m_237113_(" - ").m_130940_(ChatFormatting.DARK_GRAY))
                    .m_7220_(Component.m_237115_("command.cyletor.help." + line[1]).m_130940_(ChatFormatting.GRAY)), false);
        }
        return 1;
    }

    // --- stand ----------------------------------------------------------------

    private static int give(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // Both a typo and the literal id of NONE end up refused here, because NONE is rejected
        // directly. The error is sent and 0 returned before any player is touched.
        StandType type = StandType.byId(StringArgumentType.getString(c, "stand"));
        if (type == StandType.NONE) {
            c.getSource().m_81352_(Component.m_237115_("command.cyletor.unknown_stand"));
            return 0;
        }
        Collection<ServerPlayer> targets = EntityArgument.m_91477_(c, "targets");
        // strip runs before grant for every target, so the new stand is granted after whatever
        // strip clears. Feedback names the stand once with the total target count, and that count
        // is also the command result.
        for (ServerPlayer player : targets) {
            StandServer.strip(player);
            StandItems.grant(player, type);
        }
        c.getSource().m_288197_(
                () -> Component.m_237110_("command.cyletor.give", type.displayName(), targets.size()), true);
        return targets.size();
    }

    private static int random(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        Collection<ServerPlayer> targets = EntityArgument.m_91477_(c, "targets");
        for (ServerPlayer player : targets) {
            // Each target draws independently from StandArrowItem.ARROW_POOL using that player's
            // own random source, so two players in one call can receive different stands. For that
            // reason feedback is sent per player with a count of 1 instead of once with the total.
            StandType type = StandArrowItem.ARROW_POOL[player.m_217043_().m_188503_(StandArrowItem.ARROW_POOL.length)];
            StandServer.strip(player);
            StandItems.grant(player, type);
            c.getSource().m_288197_(
                    () -> Component.m_237110_("command.cyletor.give", type.displayName(), 1), true);
        }
        return targets.size();
    }

    private static int remove(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        Collection<ServerPlayer> targets = EntityArgument.m_91477_(c, "targets");
        // Only strip is called and nothing is granted. The result counts every selected player,
        // including any that had no stand.
        for (ServerPlayer player : targets) {
            StandServer.strip(player);
        }
        c.getSource().m_288197_(
                () -> Component.m_237110_("command.cyletor.remove", targets.size()), true);
        return targets.size();
    }

    private static int summon(CommandContext<CommandSourceStack> c, boolean summon) throws CommandSyntaxException {
        // Shared by summon and dismiss, with the flag choosing the direction. Players without a
        // stand are skipped and not counted, so the reported number can be lower than the number
        // selected.
        int count = 0;
        for (ServerPlayer player : EntityArgument.m_91477_(c, "targets")) {
            StandData d = StandCapability.get(player);
            if (!d.hasStand()) continue;
            // On dismiss the running action is ended before setSummoned(false), so no action stays
            // active for a stand being put away.
            if (!summon) d.endAction();
            StandServer.setSummoned(player, d, summon);
            StandCapability.sync(player);
            count++;
        }
        // count is copied into an effectively final local because the feedback lambda cannot
        // capture the mutable loop counter.
        int finalCount = count;
        c.getSource().m_288197_(() -> Component.m_237110_(
                summon ? "command.cyletor.summoned" : "command.cyletor.dismissed", finalCount), true);
        return count;
    }

    private static int info(CommandContext<CommandSourceStack> c, ServerPlayer player) {
        // Read-only. The first line shows the player's name, the stand's display name (or the
        // "none" translation when hasStand is false) and the soul count, and the result is always
        // 1.
        StandData d = StandCapability.get(player);
        c.getSource().m_288197_(() -> Component.m_237110_("command.cyletor.info",
                player.m_5446_(),
                d.hasStand() ? d.type.displayName() : Component.m_237115_("stand.cyletor.none"),
                d.souls), false);
        if (d.hasStand()) {
            // Walks skill indexes 0 to 6, skips null skills and numbers the rest from 1. A slot
            // with a positive cooldown shows the remaining ticks divided by 20 with integer
            // division: 45 ticks shows "(2s)" and 19 ticks shows "(0s)". A zero cooldown shows
            // nothing.
            for (int i = 0; i < StandType.SLOTS; i++) {
                StandType.Skill skill = d.type.skill(i);
                if (skill == null) continue;
                // slot is copied because the loop variable i keeps changing and cannot be captured
                // by the lambda.
                int slot = i;
                c.getSource().m_288197_(() -> Component.m_237113_("  " + (slot + 1) + ". ").m_130940_(ChatFormatting.DARK_GRAY)
                        .m_7220_(Component.m_237115_("skill.cyletor." + d.type.id + "." + skill.id()).m_130940_(ChatFormatting.GRAY))
                        .m_7220_(Component.m_237113_(d.cooldowns[slot] > 0 ? "  (" + (d.cooldowns[slot] / 20) + "s)" : "")
                                .m_130940_(ChatFormatting.RED)), false);
            }
        }
        return 1;
    }

    private static int list(CommandContext<CommandSourceStack> c) {
        // Prints every stand except NONE as its display name followed by its id in parentheses.
        // That id is what give and the suggestions expect.
        for (StandType type : StandType.values()) {
            if (type == StandType.NONE) continue;
            c.getSource().m_288197_(
                    () -> Component.m_237113_("- ").m_7220_(type.displayName()).m_130946_(" (" + type.id + ")"), false);
        }
        return 1;
    }

    private static int skill(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // The typed slot 1 to 7 becomes index 0 to 6 here, matching the indexes that info and the
        // cooldowns array use.
        int slot = IntegerArgumentType.getInteger(c, "slot") - 1;
        MinecraftServer server = c.getSource().m_81377_();
        int count = 0;
        for (ServerPlayer player : EntityArgument.m_91477_(c, "targets")) {
            StandData d = StandCapability.get(player);
            // The skill is looked up before hasStand is tested, but both are checked on the next
            // line. Players with no stand or no skill in that slot are skipped and not counted.
            StandType.Skill skill = d.type.skill(slot);
            if (!d.hasStand() || skill == null) continue;
            // A busy player's current action is ended and this slot's cooldown zeroed before the
            // key press is simulated, so the forced use is blocked by neither. Other slots keep
            // their cooldowns.
            if (d.isBusy()) d.endAction();
            d.cooldowns[slot] = 0;
            StandServer.onKey(player, slot, true);
            // Only hold skills get a scheduled release. The task captures the same player and slot
            // and runs from the server's task queue after this command has returned, while other
            // skills receive only the press.
            if (skill.hold()) {
                // Held skills are released again about 30 ticks (1.5 seconds at 20 TPS) later
                CompletableFuture.runAsync(() -> StandServer.onKey(player, slot, false),
                        CompletableFuture.delayedExecutor(1500, TimeUnit.MILLISECONDS, server));
            }
            count++;
        }
        int finalCount = count;
        c.getSource().m_288197_(
                () -> Component.m_237110_("command.cyletor.skill", slot + 1, finalCount), true);
        return count;
    }

    private static int resetCd(CommandContext<CommandSourceStack> c, Collection<ServerPlayer> targets) {
        // Clears and syncs every cooldown of each target. Unlike the cooldowns off toggle, this
        // leaves StandServer.noCooldowns unchanged.
        for (ServerPlayer player : targets) {
            StandCapability.get(player).resetCooldowns();
            StandCapability.sync(player);
        }
        c.getSource().m_288197_(
                () -> Component.m_237110_("command.cyletor.cooldowns", targets.size()), true);
        return targets.size();
    }

    private static int toggleCd(CommandContext<CommandSourceStack> c, boolean off) {
        // The "off" literal passes true here because the flag is named for disabling cooldowns.
        // Turning cooldowns off also clears and syncs the cooldowns of every player in the
        // server's player list. Turning them on only resets the flag and leaves existing cooldowns
        // as they are.
        StandServer.noCooldowns = off;
        if (off) {
            for (ServerPlayer player : c.getSource().m_81377_().m_6846_().m_11314_()) {
                StandCapability.get(player).resetCooldowns();
                StandCapability.sync(player);
            }
        }
        c.getSource().m_288197_(() -> Component.m_237115_(
                off ? "command.cyletor.cooldowns.off" : "command.cyletor.cooldowns.on"), true);
        return 1;
    }

    private static int tsStart(CommandContext<CommandSourceStack> c, ServerPlayer stopper) {
        // seconds is already limited to 1 to 600 by the argument type. When forceStart returns
        // false the error is sent and the result is 0, and on success this method sends no
        // feedback of its own.
        int secs = IntegerArgumentType.getInteger(c, "seconds");
        if (!TimeStopManager.forceStart(stopper, secs)) {
            c.getSource().m_81352_(Component.m_237115_("message.cyletor.time_already_stopped"));
            return 0;
        }
        return 1;
    }

    private static int accelStart(CommandContext<CommandSourceStack> c, ServerPlayer user) {
        // A false return from AccelerationManager.start gives result 0 with no message to the
        // source. Only success is reported, naming the user.
        if (!AccelerationManager.start(user)) return 0;
        c.getSource().m_288197_(
                () -> Component.m_237110_("command.cyletor.acceleration.started", user.m_5446_()), true);
        return 1;
    }

    private static int souls(CommandContext<CommandSourceStack> c, boolean add) throws CommandSyntaxException {
        // set accepts 0 to 1000 and add accepts -1000 to 1000, and the stored value is clamped at
        // 0 in both cases. Example: a player with 5 souls given "add -20" computes max(0, -15) and
        // ends with 0. The feedback reports the requested amount, not each player's resulting
        // total.
        int amount = IntegerArgumentType.getInteger(c, "amount");
        Collection<ServerPlayer> targets = EntityArgument.m_91477_(c, "targets");
        for (ServerPlayer player : targets) {
            StandData d = StandCapability.get(player);
            d.souls = Math.max(0, add ? d.souls + amount : amount);
            StandCapability.sync(player);
        }
        if (add) {
            c.getSource().m_288197_(
                    () -> Component.m_237110_("command.cyletor.souls_add", amount, targets.size()), true);
        } else {
            c.getSource().m_288197_(
                    () -> Component.m_237110_("command.cyletor.souls", amount, targets.size()), true);
        }
        return targets.size();
    }

    private static int items(CommandContext<CommandSourceStack> c, Collection<ServerPlayer> targets) {
        // Every player gets one new stack of each item registered in ModItems.ITEMS, and a fresh
        // ItemStack is built per player per item so no stack instance is shared. When the
        // inventory call returns false, the same stack goes to m_36176_ instead, so each item is
        // handed over exactly once.
        for (ServerPlayer player : targets) {
            for (RegistryObject<Item> o : ModItems.ITEMS.getEntries()) {
                ItemStack stack = new ItemStack(o.get());
                if (!player.m_150109_().m_36054_(stack)) {
                    player.m_36176_(stack, false);
                }
            }
        }
        c.getSource().m_288197_(
                () -> Component.m_237110_("command.cyletor.items", targets.size()), true);
        return targets.size();
    }

    private static int cleanup(CommandContext<CommandSourceStack> c) {
        // Only the command source's level is scanned. Entities are first copied into a list and
        // discarded in a second pass, so the level's entity collection is not changed while it is
        // being iterated.
        ServerLevel level = c.getSource().m_81372_();
        int removed = 0;
        List<Entity> all = new ArrayList<>();
        level.m_8583_().forEach(e -> all.add(e));
        for (Entity e : all) {
            // Only entities of these five classes are discarded, and everything else is left in
            // place. The count of discarded entities is both the feedback number and the command
            // result.
            if (e instanceof RoadRollerEntity || e instanceof KnifeEntity
                    || e instanceof ParallelCloneEntity || e instanceof SheerHeartAttackEntity
                    || e instanceof CoinBombEntity) {
                e.m_146870_();
                removed++;
            }
        }
        int finalRemoved = removed;
        c.getSource().m_288197_(
                () -> Component.m_237110_("command.cyletor.cleanup", finalRemoved), true);
        return removed;
    }

    private JojoCommands() {}
}
