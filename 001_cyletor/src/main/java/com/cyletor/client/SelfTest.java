/*
 * Runs scripted, tick-numbered demonstrations inside a singleplayer world, but only when a system
 * property turns it on. Each client tick advances one shared counter `t`, and `tick` hands that
 * counter to one script: the default stand tour, `v17`, `mp`, `v18` or the `modelViews` sweep.
 * Script steps act in three ways: `key` sends stand key presses and releases to the server,
 * `server` queues world changes on the integrated server's thread against the local player, and
 * `shot` saves screenshots. Results are logged with a "[cyletor selftest]" prefix. Static fields
 * carry entity ids, a victim UUID and block positions from the step that sets them to a later step
 * that checks them.
 */
package com.cyletor.client;

import com.cyletor.JojoConfig;
import com.cyletor.CyleTor;
import com.cyletor.client.fx.CutsceneCamera;
import com.cyletor.client.model.UserPoses;
import com.cyletor.entity.ParallelCloneEntity;
import com.cyletor.entity.RoadRollerEntity;
import com.cyletor.mih.AccelerationManager;
import com.cyletor.network.C2SStandKey;
import com.cyletor.network.JojoNetwork;
import com.cyletor.registry.ModItems;
import com.cyletor.stand.StandCapability;
import com.cyletor.stand.StandCombat;
import com.cyletor.stand.StandType;
import com.cyletor.timestop.ClientTimeStop;
import com.cyletor.timestop.TimeStopManager;
import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * DIAGNOSTIC (enable with -Dcyletor.selftest=true): drives the stands through their
 * skills tick by tick, takes screenshots and logs the results.
 */
@Mod.EventBusSubscriber(modid = "cyletor", value = Dist.CLIENT)
public final class SelfTest {
    /**
     * Read once when the class loads. `Boolean.getBoolean` is true only when the property's value
     * is "true" (ignoring case), so an unset or malformed property leaves every script off.
     */
    private static final boolean ENABLED = Boolean.getBoolean("cyletor.selftest");
    /**
     * Starts at -1 so the first counted tick is 0. All scripts share this one counter, and only
     * the model-view jump and the Wonder of U skip ever move it other than by increments.
     */
    private static int t = -1;

    private SelfTest() {
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        // Counting only the END phase makes `t` advance exactly once per client tick, which keeps
        // every case number a plain tick offset.
        if (!ENABLED || e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Ticks spent before a world and an integrated server exist are not counted, so tick 0 is
        // the first tick in a loaded singleplayer world. With no integrated server (for example, a
        // remote connection) nothing runs at all.
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.m_91092_() == null) return;
        t++;
        // The flags are checked in a fixed order, so only one script runs: V18 beats MP, MP beats
        // V17, and the default tour runs only when all three are off.
        if (V18) { v18(mc); return; }
        if (MP) { mp(mc); return; }
        if (V17) { v17(mc); return; }
        // In model mode, ticks 0 to 44 behave as usual. At tick 45 the counter jumps to 2619, so
        // the next ticks reach the The World AU setup at 2620, its summon at 2626 and its front
        // shot at 2640. From 2641 on, only the view sweep runs.
        if (MODEL && t == 45) t = 2619; // model-views-only mode
        // model-views-only: run only the third-person sweep
        if (MODEL && t >= 2641) { modelViews(mc); return; }
        // Every case matches one exact tick, and ticks without a case do nothing. Key presses and
        // releases sit one tick apart, so each skill gets a single press event followed by a
        // release.
        switch (t) {
            // Setup runs on the server thread: creative mode, the stand set and synced, and a
            // clock value of 6000. The stand must be synced before the summon key at tick 60 will
            // show anything on the client.
            case 40 -> server(mc, p -> {
                p.m_143403_(GameType.CREATIVE);
                p.m_284548_().m_8615_(6000L); // noon
                StandCapability.get(p).setStand(StandType.THE_WORLD);
                StandCapability.sync(p);
                for (int i = 0; i < 0; i++) { Mob z = EntityType.f_20501_.m_20615_(p.m_284548_());
                    z.m_7678_(p.m_20185_() + Math.sin(p.m_146908_() * -0.01745) * 3.0 + i - 1.0, p.m_20186_(),
                            p.m_20189_() + Math.cos(p.m_146908_() * 0.01745) * 3.0, 0, 0);
                    z.m_21557_(false); z.m_21530_();
                    p.m_284548_().m_7967_(z); }
            });
            case 50 -> {
                mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_FRONT);
                // 38 is narrower than the 70 restored at tick 88, so the summon burst and front
                // shots are framed closer.
                mc.f_91066_.m_231837_().m_231514_(38); // zoom in
            }
            // Slot -1 is the summon key used before every stand's skills. Here it is pressed at 60
            // and released at 61, two ticks before the first burst screenshot.
            case 60 -> key(-1, true);
            case 61 -> key(-1, false);
            case 62 -> shot(mc, "00a_tw_summon_burst");
            case 66 -> shot(mc, "00b_tw_summon_burst");
            case 80 -> shot(mc, "01_tw_summoned");
            case 85 -> shot(mc, "00_tw_front");
            case 88 -> {
                mc.f_91066_.m_92157_(CameraType.FIRST_PERSON);
                mc.f_91066_.m_231837_().m_231514_(70);
                // The zombies are queued through `server`, so they appear after this tick's camera
                // changes. They stand three blocks ahead before the barrage starts at tick 90.
                spawnZombies(mc);
            }
            // Slot 0 stays held from tick 90 to 130, so the barrage screenshot at 110 lands in the
            // middle of the hold.
            case 90 -> key(0, true);
            case 110 -> shot(mc, "02_tw_barrage");
            case 130 -> key(0, false);
            case 150 -> key(1, true);
            case 151 -> key(1, false);
            case 162 -> shot(mc, "03_tw_heavy");
            case 200 -> key(2, true);
            case 201 -> key(2, false);
            case 212 -> shot(mc, "04_tw_knives");
            case 260 -> mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
            // Survival mode and a health value of 20 are set just before the time-stop key at 270,
            // so the zombies can deal real damage and the health logged at 278 and 455 shows the
            // effect of the stop.
            case 262 -> server(mc, p -> { // survival, with two zombies attacking
                p.m_143403_(GameType.SURVIVAL);
                p.m_21153_(20.0f);
                for (int i = 0; i < 2; i++) { Mob z = EntityType.f_20501_.m_20615_(p.m_284548_());
                    z.m_7678_(p.m_20185_() + 0.9 - i * 1.8, p.m_20186_(), p.m_20189_() - 0.6, 0, 0);
                    p.m_284548_().m_7967_(z); z.m_6710_(p); }
            });
            case 270 -> key(5, true);
            case 271 -> key(5, false);
            // The first health log. Compare it with the value logged at 455, when the stop ends.
            case 278 -> server(mc, p -> CyleTor.LOG.info(
                    "[cyletor selftest] ts hp at windup=" + p.m_21223_()));
            case 282 -> shot(mc, "05_tw_windup");
            case 292 -> shot(mc, "06b_tw_flash");
            case 296 -> shot(mc, "06_tw_sphere_expand");
            case 318 -> shot(mc, "07_tw_sphere_contract");
            case 340 -> shot(mc, "08_tw_stopped");
            case 345 -> key(0, true);
            case 365 -> key(0, false);
            case 380 -> key(2, true);
            case 381 -> key(2, false);
            case 400 -> shot(mc, "09_tw_stopped_knives");
            // Logs health at the end of the stop, then returns to creative with health 20, so
            // later sections are not cut short by the zombies.
            case 455 -> server(mc, p -> {
                CyleTor.LOG.info("[cyletor selftest] ts hp end of stop=" + p.m_21223_());
                p.m_143403_(GameType.CREATIVE); p.m_21153_(20.0f);
            });
            case 478 -> shot(mc, "10_tw_resume");
            // --- Road Roller ---
            case 515 -> weakTarget(mc, 5.0);
            case 520 -> key(3, true);
            case 521 -> key(3, false);
            case 530 -> shot(mc, "11_tw_road_roller_fall");
            case 545 -> shot(mc, "11b_cut_tw_ground");
            case 556 -> shot(mc, "12_tw_road_roller_land");
            case 585 -> shot(mc, "11c_cut_tw_side");
            case 596 -> mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_FRONT);
            case 600 -> shot(mc, "12b_tw_road_roller_pound");
            case 604 -> mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
            // --- blink ---
            case 640 -> key(4, true);
            case 641 -> key(4, false);
            case 645 -> shot(mc, "13_tw_blink");
            // --- Space Ripper Stingy Eyes ---
            case 680 -> key(6, true);
            case 681 -> key(6, false);
            case 689 -> shot(mc, "13b_tw_space_ripper");
            // --- Made in Heaven ---
            case 700 -> server(mc, p -> {
                // Removes every `RoadRollerEntity` within a 64-block expansion of the player's box
                // before switching stands, so a leftover roller cannot show up in the Made in
                // Heaven shots.
                p.m_284548_().m_45976_(RoadRollerEntity.class, p.m_20191_().m_82400_(64))
                        .forEach(Entity::m_146870_);
                StandCapability.get(p).setStand(StandType.MADE_IN_HEAVEN);
                StandCapability.sync(p);
            });
            case 720 -> key(-1, true);
            case 721 -> key(-1, false);
            case 730 -> {
                mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_FRONT);
                mc.f_91066_.m_231837_().m_231514_(38);
            }
            case 740 -> shot(mc, "14_mih_summoned");
            case 745 -> {
                mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
                mc.f_91066_.m_231837_().m_231514_(70);
            }
            case 750 -> key(0, true);
            case 765 -> shot(mc, "15_mih_barrage");
            case 780 -> key(0, false);
            case 800 -> key(3, true);
            case 801 -> key(3, false);
            case 805 -> shot(mc, "16_mih_dash");
            case 840 -> key(5, true);
            case 841 -> key(5, false);
            case 860 -> shot(mc, "17_mih_accel_intro");
            // A closer target (2.6 blocks) for the slot 1 skill pressed at 900. The cut shots at
            // 908, 921 and 934 frame this hit.
            case 895 -> weakTarget(mc, 2.6);
            case 900 -> key(1, true);
            case 901 -> key(1, false);
            case 908 -> shot(mc, "17b_cut_mih_orbit");
            case 921 -> shot(mc, "17c_cut_mih_side");
            case 934 -> shot(mc, "17d_cut_mih_behind");
            case 940 -> key(1, true);
            case 941 -> key(1, false);
            case 1000 -> shot(mc, "18_mih_accel_mid");
            case 1240 -> shot(mc, "19_mih_accel_late");
            // Logs the value read from `f_35936_` and the slot 1 cooldown, then calls
            // `AccelerationManager.stop`. The log at 1320 reads the same field again after the
            // stop.
            case 1300 -> server(mc, p -> {
                CyleTor.LOG.info("[cyletor selftest] mih mayfly=" + p.m_150110_().f_35936_
                        + " cd1=" + StandCapability.get(p).cooldowns[1]);
                AccelerationManager.stop(p.m_284548_());
            });
            case 1320 -> server(mc, p -> CyleTor.LOG.info(
                    "[cyletor selftest] mih after stop mayfly=" + p.m_150110_().f_35936_));
            case 1325 -> weakTarget(mc, 4.0);
            case 1330 -> key(6, true);
            case 1331 -> key(6, false);
            case 1340 -> shot(mc, "21_mih_assault");
            // --- D4C ---
            case 1400 -> { server(mc, p -> { p.m_284548_().m_8615_(6000L);
                StandCapability.get(p).setStand(StandType.D4C); StandCapability.sync(p); });
                spawnZombies(mc); }
            case 1410 -> key(-1, true);
            case 1411 -> key(-1, false);
            case 1420 -> { mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_FRONT); mc.f_91066_.m_231837_().m_231514_(38); }
            case 1435 -> shot(mc, "30_d4c_front");
            case 1440 -> { mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK); mc.f_91066_.m_231837_().m_231514_(70); }
            case 1445 -> key(0, true);
            case 1460 -> shot(mc, "31_d4c_barrage");
            case 1475 -> key(0, false);
            case 1490 -> key(1, true);
            case 1491 -> key(1, false);
            case 1496 -> shot(mc, "32_d4c_flag_hop");
            case 1520 -> key(2, true);
            case 1521 -> key(2, false);
            case 1545 -> shot(mc, "33_d4c_clones");
            case 1560 -> key(3, true);
            case 1561 -> key(3, false);
            case 1575 -> shot(mc, "34_d4c_menger");
            // Removes every mob within 24 blocks, then spawns one zombie 2.8 blocks ahead along
            // the player's yaw. It faces the player (yaw + 180), is frozen the same way as in
            // `weakTarget`, and has 4 health. The slot 4 skill at 1600 then has exactly one
            // target.
            case 1590 -> { server(mc, p -> { // a single frozen, weak zombie in front
                p.m_284548_().m_45976_(Mob.class, p.m_20191_().m_82400_(24))
                        .forEach(Entity::m_146870_);
                Mob z = EntityType.f_20501_.m_20615_(p.m_284548_());
                Vec3 at = p.m_20182_()
                        .m_82549_(Vec3.m_82498_(0, p.m_146908_()).m_82490_(2.8));
                z.m_7678_(at.f_82479_, p.m_20186_(), at.f_82481_, p.m_146908_() + 180, 0);
                z.m_21557_(true); z.m_21153_(4);
                p.m_284548_().m_7967_(z);
            });
                // This pitch change runs on the client right away, before the queued server action
                // adds the zombie.
                mc.f_91074_.m_146926_(15); }
            case 1600 -> key(4, true);
            case 1601 -> key(4, false);
            // Turns 75 degrees left of the current yaw and tilts down to 25 three ticks after the
            // slot 4 press, so the run of screenshots from 1605 to 1619 sees the skill from the
            // side.
            case 1603 -> { mc.f_91074_.m_146922_(mc.f_91074_.m_146908_() - 75); mc.f_91074_.m_146926_(25); }
            case 1605 -> shot(mc, "35a_d4c_flag_raise");
            case 1607 -> shot(mc, "35aa_d4c_flag_overhead");
            case 1608 -> shot(mc, "35b_d4c_flag_slam");
            case 1611 -> shot(mc, "35bb_d4c_flag_pinned");
            case 1614 -> shot(mc, "35c_d4c_flag_draped");
            case 1619 -> shot(mc, "35d_d4c_flag_crush");
            case 1680 -> key(5, true);
            case 1681 -> key(5, false);
            case 1686 -> shot(mc, "36a_d4c_love_train_descend");
            // A zombie 1.0 block along X and 0.3 along Z from the player is aimed at the player
            // during Love Train (slot 5, pressed at 1680), so the 1692 shot and the 1700 log show
            // whether it is pushed away.
            case 1690 -> server(mc, p -> { // a zombie right beside the user, attacking
                Mob z = EntityType.f_20501_.m_20615_(p.m_284548_());
                Vec3 at = p.m_20182_().m_82520_(1.0, 0, 0.3);
                z.m_7678_(at.f_82479_, p.m_20186_(), at.f_82481_, 0, 0);
                p.m_284548_().m_7967_(z); z.m_6710_(p);
            });
            case 1692 -> shot(mc, "36b_d4c_love_train_repel");
            // The distance is the square root of `m_20275_` called with the player's X and Z and
            // the zombie's own Y, so height difference does not count. It is printed to two
            // decimals. The `hp=` value is read from `p`.
            case 1700 -> server(mc, p -> p.m_284548_().m_45976_(Zombie.class, p.m_20191_().m_82400_(12))
                    .forEach(z -> CyleTor.LOG.info("[cyletor selftest] love train zombie dist="
                            + String.format("%.2f", Math.sqrt(z.m_20275_(p.m_20185_(), z.m_20186_(), p.m_20189_())))
                            + " hp=" + p.m_21223_())));
            case 1710 -> shot(mc, "36_d4c_love_train");
            case 1720 -> key(6, true);
            case 1721 -> key(6, false);
            case 1729 -> shot(mc, "37_d4c_revolver");
            // --- King Crimson ---
            case 1760 -> server(mc, p -> { p.m_284548_().m_45976_(
                    ParallelCloneEntity.class, p.m_20191_().m_82400_(64)).forEach(Entity::m_146870_);
                StandCapability.get(p).setStand(StandType.KING_CRIMSON); StandCapability.sync(p); });
            case 1770 -> key(-1, true);
            case 1771 -> key(-1, false);
            case 1780 -> { mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_FRONT); mc.f_91066_.m_231837_().m_231514_(38); }
            case 1795 -> shot(mc, "40_kc_front");
            case 1800 -> { spawnZombies(mc); mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
                mc.f_91066_.m_231837_().m_231514_(70); }
            // The zombies queued at 1800 exist by 1803. Every mob within 16 blocks is set to
            // health 3 so the slot 1 skill at 1805 can finish them.
            case 1803 -> server(mc, p -> p.m_284548_().m_45976_(
                    Mob.class, p.m_20191_().m_82400_(16)).forEach(z -> z.m_21153_(3.0f)));
            case 1805 -> key(1, true);
            case 1806 -> key(1, false);
            case 1809 -> shot(mc, "41a_cut_kc_shoulder");
            case 1816 -> shot(mc, "41_kc_impale");
            case 1822 -> shot(mc, "41b_cut_kc_side");
            case 1826 -> weakTarget(mc, 2.5);
            case 1829 -> key(6, true);
            case 1830 -> key(6, false);
            case 1839 -> shot(mc, "41d_kc_uppercut_air");
            case 1846 -> shot(mc, "41e_kc_uppercut_slam");
            case 1852 -> key(2, true);
            case 1853 -> key(2, false);
            case 1862 -> shot(mc, "42_kc_epitaph");
            // Turns 90 degrees before slot 4 so the "skip from" and "skip to" positions logged at
            // 1866 and 1895 can be compared, and the wipe shots have a different background.
            case 1866 -> { // turn aside before the skip
                mc.f_91074_.m_146922_(mc.f_91074_.m_146908_() + 90);
                mc.f_91074_.m_146926_(8);
                server(mc, p -> CyleTor.LOG.info("[cyletor selftest] skip from "
                        + p.m_20182_()));
            }
            case 1870 -> key(4, true);
            case 1871 -> key(4, false);
            case 1875 -> shot(mc, "43a_kc_wipe");
            case 1879 -> shot(mc, "43b_kc_wipe");
            case 1895 -> server(mc, p -> CyleTor.LOG.info("[cyletor selftest] skip to "
                    + p.m_20182_()));
            case 1900 -> key(5, true);
            case 1901 -> key(5, false);
            case 1907 -> shot(mc, "44a_kc_erase_wipe");
            case 1918 -> shot(mc, "44_kc_erasure_pose");
            case 1940 -> shot(mc, "45a_kc_debris_early");
            case 1980 -> shot(mc, "45_kc_erased_time");
            case 2120 -> shot(mc, "45b_kc_debris_late");
            case 2238 -> shot(mc, "46_kc_shatter");
            // A fresh stack is used on the server-side player, then the stand type is logged to
            // show what eating it changed.
            case 2250 -> server(mc, p -> { // eat a rokakaka
                new ItemStack(ModItems.ROKAKAKA.get()).m_41671_(p.m_284548_(), p);
                CyleTor.LOG.info("[cyletor selftest] after rokakaka stand="
                        + StandCapability.get(p).type);
            });
            // --- commands, then the chat screen ---
            case 2256 -> cmd(mc, "jojo help");
            case 2258 -> cmd(mc, "jojo stand give @s the_world");
            case 2260 -> cmd(mc, "jojo cooldowns off");
            case 2262 -> cmd(mc, "jojo skill @s 2");
            case 2264 -> cmd(mc, "jojo config damageMultiplier 1.5");
            case 2266 -> cmd(mc, "jojo cleanup");
            case 2268 -> cmd(mc, "jojo stand info");
            // First person plus an open chat screen for the screenshot at 2274. The screen is
            // closed again at 2276 by passing null.
            case 2270 -> { mc.f_91066_.m_92157_(CameraType.FIRST_PERSON);
                mc.m_91152_(new ChatScreen("")); }
            case 2274 -> shot(mc, "50_commands_chat");
            case 2276 -> mc.m_91152_(null);
            case 2277 -> cmd(mc, "jojo config");
            // Restores a multiplier of 1.0 and turns cooldowns back on, undoing the 2260 and 2264
            // commands before Killer Queen starts.
            case 2280 -> { cmd(mc, "jojo config damageMultiplier 1.0");
                cmd(mc, "jojo cooldowns on"); }
            // --- Killer Queen ---
            case 2300 -> { server(mc, p -> { p.m_284548_().m_45976_(Mob.class,
                    p.m_20191_().m_82400_(32)).forEach(Entity::m_146870_);
                StandCapability.get(p).setStand(StandType.KILLER_QUEEN);
                StandCapability.sync(p); });
                spawnZombies(mc); }
            case 2303 -> key(-1, true);
            case 2304 -> key(-1, false);
            case 2306 -> { mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_FRONT); mc.f_91066_.m_231837_().m_231514_(38); }
            case 2318 -> shot(mc, "60_kq_front");
            case 2320 -> { mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
                mc.f_91066_.m_231837_().m_231514_(70); mc.f_91074_.m_146926_(10); }
            // Every mob within 16 blocks gets health 4 and is frozen, so the touch at 2326 and the
            // bomb at 2340 hit still targets.
            case 2322 -> server(mc, p -> p.m_284548_().m_45976_(Mob.class,
                    p.m_20191_().m_82400_(16)).forEach(z -> { z.m_21153_(4.0f); z.m_21557_(true); }));
            case 2326 -> key(1, true);
            case 2327 -> key(1, false);
            case 2333 -> shot(mc, "61_kq_touch");
            case 2340 -> key(4, true);
            case 2341 -> key(4, false);
            case 2345 -> shot(mc, "62a_cut_kq_hand");
            case 2352 -> shot(mc, "62b_cut_kq_blast");
            case 2368 -> shot(mc, "62c_cut_kq_wide");
            case 2386 -> shot(mc, "62d_cut_kq_after");
            // The slot 2 press and the zombie spawn share tick 2400. The zombie stands 7 blocks
            // out on a bearing 30 degrees off the player's yaw.
            case 2400 -> { key(2, true); server(mc, p -> { // a frozen zombie 7 blocks off to the side
                Mob z = EntityType.f_20501_.m_20615_(p.m_284548_());
                Vec3 at = p.m_20182_().m_82549_(Vec3.m_82498_(0, p.m_146908_() + 30).m_82490_(7.0));
                z.m_7678_(at.f_82479_, p.m_20186_(), at.f_82481_, 0, 0); z.m_21557_(true);
                p.m_284548_().m_7967_(z); }); }
            case 2401 -> key(2, false);
            case 2414 -> shot(mc, "63_kq_sha_launch");
            case 2430 -> key(6, true);
            case 2431 -> key(6, false);
            case 2442 -> shot(mc, "63c_kq_air_bomb");
            case 2445 -> shot(mc, "63b_kq_sha_hunt");
            case 2450 -> key(3, true); // coin
            case 2451 -> key(3, false);
            case 2458 -> shot(mc, "64_kq_coin");
            // The server logs the player's position when slot 5 is pressed. The rewind at 2520 is
            // then judged against this point and the one logged at 2600.
            case 2470 -> { key(5, true); server(mc, p ->
                CyleTor.LOG.info("[cyletor selftest] btd armed at " + p.m_20182_())); }
            case 2471 -> key(5, false);
            case 2482 -> shot(mc, "65_kq_btd_arm");
            // Two relative teleports, +7/+3 then +4/-6, leave the player 11 blocks along X and 3
            // back along Z from where it was armed. A rewind shows up as a large jump in the 2600
            // log.
            case 2490 -> server(mc, p -> p.m_6021_(p.m_20185_() + 7, p.m_20186_(), p.m_20189_() + 3)); // wander off
            case 2500 -> server(mc, p -> p.m_6021_(p.m_20185_() + 4, p.m_20186_(), p.m_20189_() - 6)); // a second move
            case 2520 -> key(5, true);
            case 2521 -> key(5, false);
            case 2530 -> shot(mc, "66a_kq_btd_rewind");
            case 2560 -> shot(mc, "66b_kq_btd_rewind");
            case 2600 -> server(mc, p -> CyleTor.LOG.info("[cyletor selftest] btd after rewind at " + p.m_20182_()));
            case 2605 -> shot(mc, "66c_kq_btd_after");
            // --- The World AU ---
            case 2620 -> { server(mc, p -> { p.m_284548_().m_45976_(Mob.class,
                    p.m_20191_().m_82400_(32)).forEach(Entity::m_146870_);
                StandCapability.get(p).setStand(StandType.THE_WORLD_AU); StandCapability.sync(p); });
                mc.f_91074_.m_146926_(8); }
            case 2622 -> { mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_FRONT); mc.f_91066_.m_231837_().m_231514_(38); }
            case 2626 -> key(-1, true);
            case 2627 -> key(-1, false);
            case 2629 -> shot(mc, "70a_twau_summon_burst");
            case 2640 -> shot(mc, "70_twau_front");
            case 2644 -> { mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
                mc.f_91066_.m_231837_().m_231514_(70); spawnZombies(mc); }
            case 2648 -> key(1, true);
            case 2649 -> key(1, false);
            case 2658 -> shot(mc, "71a_twau_chop_raise");
            case 2663 -> shot(mc, "71b_twau_chop");
            case 2680 -> key(4, true);
            case 2681 -> key(4, false);
            case 2700 -> shot(mc, "72_twau_jerrycan");
            case 2706 -> key(3, true);
            case 2707 -> key(3, false);
            case 2718 -> shot(mc, "73_twau_matches_fire");
            case 2736 -> key(2, true);
            case 2737 -> key(2, false);
            case 2742 -> shot(mc, "74_twau_skewer");
            case 2750 -> spawnZombies(mc);
            case 2756 -> key(6, true);
            case 2757 -> key(6, false);
            case 2765 -> shot(mc, "75_twau_i_will_win");
            case 2790 -> key(5, true);
            case 2791 -> key(5, false);
            case 2800 -> shot(mc, "76a_twau_cut_head");
            case 2815 -> shot(mc, "76b_twau_cut_side");
            case 2826 -> shot(mc, "77_twau_flash");
            case 2834 -> shot(mc, "77b_twau_expand");
            case 2870 -> shot(mc, "78_twau_stopped");
            case 2928 -> shot(mc, "79_twau_resume");
            // The last default-tour step. It logs completion, then calls `m_91395_`. The `return`
            // skips everything after the switch.
            case 2950 -> { CyleTor.LOG.info("[cyletor selftest] finished");
                mc.m_91395_(); return; }
        }
    }
    // state shared across ticks of the selftest runs
    private static final boolean V17 = Boolean.getBoolean("cyletor.selftest17");
    /**
     * The array order sets the index `i` in the pose screenshot names, so p0 is The World and p6
     * is Mandom. Each entry takes a 50-tick slot in `v17`.
     */
    private static final StandType[] POSE_STANDS = {StandType.THE_WORLD, StandType.THE_WORLD_AU,
            StandType.MADE_IN_HEAVEN, StandType.D4C, StandType.KING_CRIMSON, StandType.KILLER_QUEEN, StandType.MANDOM};
    /**
     * Set by `v17` at tick 150 and by `v18` at tick 182, then looked up by UUID after the rewind
     * or the counter. It stays null if no zombie was found.
     */
    private static UUID victim;
    /**
     * Null until tick 150 of `v17`. The after-rewind log prints "?" in that case.
     */
    private static BlockPos brokenAt;
    /**
     * Starts at `BlockPos.f_121853_` so the after-rewind lookup at tick 285 always has a position
     * to read, even if tick 150 did not set one.
     */
    private static BlockPos placedAt = BlockPos.f_121853_;

    /**
     * Places one zombie `dist` blocks ahead along the player's yaw, at the player's Y and facing
     * back toward the player. For example, `dist` 2.5 puts it 2.5 blocks in front.
     */
    private static void weakTarget(Minecraft mc, double dist) {
        server(mc, p -> {
            Mob z = EntityType.f_20501_.m_20615_(p.m_284548_());
            Vec3 at = p.m_20182_()
                    .m_82549_(Vec3.m_82498_(0, p.m_146908_()).m_82490_(dist));
            z.m_7678_(at.f_82479_, p.m_20186_(), at.f_82481_, p.m_146908_() + 180, 0);
            z.m_21557_(true);             // no AI: it stays put
            z.m_21153_(3);                // low health
            p.m_284548_().m_7967_(z);
        });
        // Runs at once on the client, while the spawn above waits on the server queue.
        mc.f_91074_.m_146926_(8);         // look slightly down
    }

    /** Three zombies in a row, three blocks in front of the player. */
    private static void spawnZombies(Minecraft mc) {
        // All three are placed, spawned and set up within one server task, so they appear on the
        // same tick.
        server(mc, p -> {
            for (int i = 0; i < 3; i++) {
                Mob z = EntityType.f_20501_.m_20615_(p.m_284548_());
                // The view vector's Y is zeroed and the rest normalized, so pitch does not change
                // the distance: the centre zombie is always 3 blocks away horizontally. The `i -
                // 1` offset (-1, 0, +1) is along world X, not across the view, so the row lines up
                // with the view only when facing along Z.
                Vec3 at = p.m_20182_()
                        .m_82549_(p.m_20154_().m_82542_(1, 0, 1).m_82541_().m_82490_(3.0))
                        .m_82520_(i - 1, 0, 0);
                z.m_7678_(at.f_82479_, p.m_20186_(), at.f_82481_, 0, 0);
                z.m_21530_();
                p.m_284548_().m_7967_(z);
            }
        });
    }

    /** Runs a command on the server as the player, with permission level 4. */
    private static void cmd(Minecraft mc, String command) {
        // The command string needs no leading slash, and its result is not checked. A command that
        // fails does not stop the script.
        server(mc, p -> p.f_8924_.m_129892_().m_230957_(
                p.m_20203_().m_81325_(4), command));
    }

    /** Mandom, then every stand's pose, the user model views, a time stop in the rain and Made in Heaven. */
    private static void v17(Minecraft mc) {
        // One-off Mandom steps come first in this switch. After it, range checks on `t` drive the
        // pose loop and the later sections, each measured from a computed base tick.
        switch (t) {
            case 40 -> server(mc, p -> {
                p.m_143403_(GameType.CREATIVE);
                p.m_284548_().m_8615_(6000L);
                // The same call is used with (0, 6000, true, false) at `tb` with the comment
                // "rain". Here the arguments are the other way round, so rain is off from the
                // start.
                p.m_284548_().m_8606_(6000, 0, false, false);
                p.m_284548_().m_45976_(Mob.class, p.m_20191_().m_82400_(48))
                        .forEach(Entity::m_146870_);
                StandCapability.get(p).setStand(StandType.MANDOM);
                StandCapability.sync(p);
            });
            case 44 -> { mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_FRONT);
                mc.f_91066_.m_231837_().m_231514_(50); mc.f_91074_.m_146926_(10); }
            case 48 -> key(-1, true);
            case 49 -> key(-1, false);
            // Gives 5 of `Items.f_42415_`. The tick 150 step logs how many remain and then clears
            // the inventory, and the after-rewind log counts them again.
            case 60 -> server(mc, p -> p.m_150109_().m_36054_(
                    new ItemStack(Items.f_42415_, 5)));
            case 70 -> shot(mc, "a01_mandom_front");
            case 72 -> { mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
                mc.f_91066_.m_231837_().m_231514_(70); mc.f_91074_.m_146926_(5); }
            case 74 -> shot(mc, "a01b_mandom_back");
            case 75 -> spawnZombies(mc);
            case 85 -> key(1, true);   // quick draw
            case 86 -> key(1, false);
            case 91 -> shot(mc, "a02_quick_draw");
            case 100 -> key(0, true);  // fan the hammer
            case 112 -> shot(mc, "a03_fan_the_hammer");
            case 132 -> key(0, false);
            // Records one killed zombie (`victim`), one broken block (`brokenAt`) and one placed
            // block (`placedAt`) before the slot 5 rewind at 205. The log at 285 reads the same
            // three to show what the rewind restored.
            case 150 -> server(mc, p -> { // kill a zombie, break a block, place gold, empty the inventory
                ServerLevel l = p.m_284548_();
                List<Zombie> zombie = l.m_45976_(Zombie.class, p.m_20191_().m_82400_(10));
                // With no zombie within a 10-block expansion, `victim` keeps its previous value
                // and nothing is killed. The log below prints "?" for the death position.
                if (!zombie.isEmpty()) { victim = zombie.get(0).m_20148_(); zombie.get(0).m_6074_(); }
                // Two blocks along the rotation of the facing given by `m_122427_`, then shifted
                // by `m_7495_`. The gold goes to the mirror side (`m_122428_`), so the broken
                // block and the placed block never share a position.
                BlockPos bp = p.m_20183_().m_5484_(p.m_6350_().m_122427_(), 2).m_7495_();
                brokenAt = bp;
                CyleTor.LOG.info("[cyletor selftest] before break: " + l.m_8055_(bp));
                // Breaks the block through the player's `f_8941_` object rather than by setting
                // the block directly, so the block state logged before and after the break can
                // differ.
                p.f_8941_.m_9280_(bp);
                BlockPos placed = p.m_20183_().m_5484_(p.m_6350_().m_122428_(), 2);
                l.m_7731_(placed, Blocks.f_50074_.m_49966_(),
                        3);
                CyleTor.LOG.info("[cyletor selftest] diamonds now "
                        + p.m_150109_().m_18947_(Items.f_42415_));
                p.m_150109_().m_6211_();
                CyleTor.LOG.info("[cyletor selftest] inventory cleared, gold placed at " + placed
                        + ", zombie died at " + (zombie.isEmpty() ? "?" : zombie.get(0).m_20183_()));
                placedAt = placed;
                CyleTor.LOG.info("[cyletor selftest] killed zombie " + victim
                        + ", broke " + bp + " -> " + l.m_8055_(bp)
                        + ", daytime " + l.m_46468_());
            });
            case 205 -> key(5, true);
            case 206 -> key(5, false);
            case 214 -> shot(mc, "a04_rewind_watch");
            case 238 -> shot(mc, "a05_rewind_wide");
            case 252 -> shot(mc, "a06_rewind_late");
            case 285 -> { shot(mc, "a07_after_rewind");
                server(mc, p -> {
                    ServerLevel l = p.m_284548_();
                    // True only if the victim's UUID resolves to an entity again. A zombie that
                    // stays dead logs "-" for its position.
                    boolean back = victim != null && l.m_8791_(victim) != null;
                    CyleTor.LOG.info("[cyletor selftest] after rewind: diamonds="
                            + p.m_150109_().m_18947_(Items.f_42415_)
                            + ", gold spot=" + l.m_8055_(placedAt)
                            + ", zombie at " + (back ? l.m_8791_(victim).m_20183_() : "-"));
                    CyleTor.LOG.info("[cyletor selftest] after rewind: zombie back=" + back
                            + ", block " + brokenAt + " = "
                            + (brokenAt == null ? "?" : l.m_8055_(brokenAt))
                            + ", zombies=" + l.m_45976_(Zombie.class,
                            p.m_20191_().m_82400_(16)).size()
                            + ", daytime " + l.m_46468_());
                });
            }
            case 290 -> key(3, true);
            case 291 -> key(3, false);
            case 296 -> shot(mc, "a08_six_seconds_back");
            case 310 -> key(6, true);
            case 311 -> key(6, false);
            case 318 -> shot(mc, "a09_ricochet");
        }
        // -- per-stand standing poses, third-person: one stand at a time ------------
        int pb = 340; final StandType[] stands = POSE_STANDS;
        if (t >= pb && t < pb + stands.length * 50) {
            int i = (t - pb) / 50, s = (t - pb) % 50;
            StandType st = stands[i];
            // s == 0 clears mobs within 48 blocks and switches stand. The summon at s == 4 and the
            // unsummon at s == 48 frame each stand's 50-tick slot.
            if (s == 0) server(mc, p -> { p.m_284548_().m_45976_(Mob.class,
                    p.m_20191_().m_82400_(48)).forEach(Entity::m_146870_);
                StandCapability.get(p).setStand(st); StandCapability.sync(p); });
            if (s == 2) { mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_FRONT);
                mc.f_91066_.m_231837_().m_231514_(55); mc.f_91074_.m_146926_(6); }
            if (s == 4) key(-1, true);
            if (s == 5) key(-1, false);
            if (s == 30) shot(mc, "p" + i + "_" + st.id + "_pose");
            // Mandom's shown skill is slot 1. Every other stand uses slot 2. The press at s 32
            // leads to the skill shot at s 39 and the after shot at s 44.
            if (s == 32) key(st == StandType.MANDOM ? 1 : 2, true);
            if (s == 33) key(st == StandType.MANDOM ? 1 : 2, false);
            if (s == 39) shot(mc, "p" + i + "_" + st.id + "_skill");
            if (s == 44) { shot(mc, "p" + i + "_" + st.id + "_after");
                CyleTor.LOG.info("[cyletor selftest] pose after skill " + st.id + ": "
                        + UserPoses.debug(mc.f_91074_)); }
            if (s == 48) key(-1, true);
            if (s == 49) key(-1, false);
        }
        // With 7 stands, mb = 340 + 350 + 10 = 700. The The World AU summon follows at 703 and
        // 704.
        int mb = pb + stands.length * 50 + 10;
        if (t == mb)      server(mc, p -> { StandCapability.get(p).setStand(StandType.THE_WORLD_AU);
            StandCapability.sync(p); });
        if (t == mb + 3)  key(-1, true);
        if (t == mb + 4)  key(-1, false);
        // -- the user's model from every angle --------------------------------------
        if (t >= mb + 25 && t < mb + 25 + 45) {
            int i = t - (mb + 25);
            if (i == 0) { server(mc, p -> p.m_7292_(new MobEffectInstance(
                    MobEffects.f_19609_, 60, 0, false, false, false)));
                // The effect and the camera both last 60 ticks, which covers the 45-tick sweep.
                // The camera itself is stopped at mb + 72 = 772.
                CutsceneCamera.start(CutsceneCamera.DEBUG, mc.f_91074_.m_19879_(), 0, 60); }
            // For i = 17: v = 3 and i % 5 = 2, so nothing happens. The 140-degree angle was set at
            // i = 15, and the shot "m3_au_view" follows at i = 19. At v = 7 the angle is 0, at v =
            // 8 it is 30, both with the closer distance and higher lift.
            int v = i / 5;  // one view every 5 ticks; past the list, two close-ups
            if (i % 5 == 0) {
                boolean close = v >= VIEWS.length;
                CutsceneCamera.debugDeg = close ? (v == VIEWS.length ? 0 : 30) : VIEWS[v];
                CutsceneCamera.debugUp = close ? 1.5f : 1.3f;
                CutsceneCamera.debugDist = close ? 2.3f : 3.2f;
            }
            if (i % 5 == 4) shot(mc, "m" + v + "_au_view");
        }
        if (t == mb + 72) CutsceneCamera.stop();
        // tb = 780. Two blocks are set at the same tick: one 4 blocks ahead along the facing and 2
        // up, and a second offset 2 blocks sideways and 2 down from it.
        int tb = mb + 80;
        if (t == tb) server(mc, p -> { var l = p.m_284548_();
            l.m_8606_(0, 6000, true, false); // rain
            StandCapability.get(p).setStand(StandType.THE_WORLD);
            StandCapability.sync(p);
            BlockPos w = p.m_20183_().m_5484_(p.m_6350_(), 4).m_6630_(2);
            l.m_7731_(w, Blocks.f_49990_.m_49966_(), 3);
            l.m_7731_(w.m_5484_(p.m_6350_().m_122427_(), 2).m_6625_(2),
                    Blocks.f_50083_.m_49966_(), 3); });
        if (t == tb + 2) { mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK); mc.f_91066_.m_231837_().m_231514_(70); }
        if (t == tb + 4)  key(-1, true);   // summon
        if (t == tb + 5)  key(-1, false);
        // The stop key goes in at 810. The screenshot and log at 880, the log at 920 and the log
        // at 1040 are all measured from `tb`, so they show the time values while stopped and after
        // resuming.
        if (t == tb + 30) key(5, true);    // time stop
        if (t == tb + 31) key(5, false);
        if (t == tb + 100) { shot(mc, "t01_stopped_rain"); server(mc, p ->
            CyleTor.LOG.info("[cyletor selftest] stopped: gameTime "
                    + p.m_284548_().m_46467_() + " rain " + p.m_284548_().m_46722_(1.0f))); }
        if (t == tb + 140) server(mc, p ->
            CyleTor.LOG.info("[cyletor selftest] still stopped: gameTime "
                    + p.m_284548_().m_46467_()));
        if (t == tb + 260) server(mc, p ->
            CyleTor.LOG.info("[cyletor selftest] resumed: gameTime "
                    + p.m_284548_().m_46467_()));
        // Each check compares `t` to one exact tick, so the order of these checks in the code does
        // not change when they fire.
        if (t == tb + 60) CyleTor.LOG.info("[cyletor selftest] pose during stop: "
                + UserPoses.debug(mc.f_91074_));
        if (t == tb + 262) { CyleTor.LOG.info("[cyletor selftest] pose after stop: "
                + UserPoses.debug(mc.f_91074_));
            mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_FRONT); }
        if (t == tb + 266) shot(mc, "t02_after_stop_pose");
        // Made in Heaven's acceleration
        int hb = tb + 280;
        if (t == hb) server(mc, p -> { p.m_284548_().m_8606_(6000, 0, false, false);
            JojoConfig.ACCELERATION_SECONDS.set(15);
            StandCapability.get(p).setStand(StandType.MADE_IN_HEAVEN);
            StandCapability.sync(p); });
        if (t == hb + 3) key(-1, true);
        if (t == hb + 4) key(-1, false);
        if (t == hb + 10) { mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
            mc.f_91074_.m_146926_(35); }
        if (t == hb + 20) key(5, true);
        if (t == hb + 21) key(5, false);
        if (t == hb + 20 + 150) shot(mc, "h01_aging_mid");
        if (t == hb + 20 + 230) shot(mc, "h02_fissures");
        if (t == hb + 20 + 275) shot(mc, "h03_fissures_late");
        if (t == hb + 20 + 340) shot(mc, "h04_after_reset");
        if (t == hb + 20 + 360) { CyleTor.LOG.info("[cyletor selftest] finished");
            mc.m_91395_(); }
    }

    /**
     * Selects `mp`, which runs only when `V18` is off.
     */
    private static final boolean MP = Boolean.getBoolean("cyletor.selftest.mp");
    /**
     * Entity ids of the fake player and the far zombie. They stay -1 until set, so lookups before
     * that find nothing and the `instanceof` checks skip their work.
     */
    private static int fakeId = -1, farId = -1;
    /**
     * Set at tick 40 to a position three blocks ahead. Tick 85 puts gold there, and the client
     * reads it at 100 and 225.
     */
    private static BlockPos mpBlock = BlockPos.f_121853_;

    /** Remote-stop scene driver: a fake player (DIO) stops time. */
    private static void mp(Minecraft mc) {
        switch (t) {
            case 40 -> server(mc, p -> {
                ServerLevel l = p.m_284548_();
                p.m_143403_(GameType.SURVIVAL);
                l.m_8615_(6000L);
                StandCapability.get(p).setStand(StandType.D4C);
                StandCapability.sync(p);
                // A new random UUID on every run means the fake never matches a saved player.
                GameProfile gp = new GameProfile(
                        UUID.randomUUID(), "DIO");
                FakePlayer fake =
                        new FakePlayer(l, gp);
                fake.m_7678_(p.m_20185_() + 3, p.m_20186_(), p.m_20189_() + 3, 0, 0);
                // a fake never joins the network, so the client is told about it by hand
                p.f_8906_.m_9829_(ClientboundPlayerInfoUpdatePacket
                        .m_247122_(List.of(fake)));
                l.m_8834_(fake);
                StandCapability.get(fake).setStand(StandType.THE_WORLD);
                // The server and the client look the fake up by this numeric id. The client
                // lookups at 100 and 225 print "?" when the client has no entity with that id.
                fakeId = fake.m_19879_();
                // three blocks in front of the player
                mpBlock = p.m_20183_().m_5484_(p.m_6350_(), 3);
            });
            case 44 -> { mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK); mc.f_91074_.m_146926_(15); }

            case 60 -> server(mc, p -> {
                Entity e = p.m_284548_().m_6815_(fakeId);
                // Does nothing unless the id resolves to a `ServerPlayer`. The argument 6 is
                // passed to `forceStart` as given.
                if (e instanceof ServerPlayer dio) TimeStopManager.forceStart(dio, 6);
            });
            // during the stop: DIO moves and hits, a gold block is placed
            case 85 -> server(mc, p -> {
                Entity e = p.m_284548_().m_6815_(fakeId);
                if (e instanceof ServerPlayer dio) {
                    // Moves DIO by -6 along X and +2 along Z, then strikes the real player with
                    // damage 6.0, all while the stop is active. The client logs at 100 and 225
                    // show when these changes become visible.
                    dio.m_6034_(dio.m_20185_() - 6, dio.m_20186_(), dio.m_20189_() + 2);
                    StandCombat.hit(dio, p, StandCombat.stand(dio), 6.0f,
                            Vec3.f_82478_, true);
                    CyleTor.LOG.info("[cyletor selftest] server: DIO now at "
                            + dio.m_20183_());
                }
                p.m_284548_().m_7731_(mpBlock, Blocks.f_50074_.m_49966_(), 3);
                CyleTor.LOG.info("[cyletor selftest] server: DIO moved, gold placed, player health "
                        + p.m_21223_());
            });
            // This reads the client's own world and player, not the server's. The during-stop
            // values at tick 100 can then be set against the after-stop values at 225.
            case 100 -> { Entity e = mc.f_91073_.m_6815_(fakeId);
                CyleTor.LOG.info("[cyletor selftest] client DURING stop: DIO at "
                        + (e == null ? "?" : e.m_20183_()) + ", block "
                        + mc.f_91073_.m_8055_(mpBlock) + ", my health " + mc.f_91074_.m_21223_());
                shot(mc, "mp1_during_stop"); }
            case 225 -> { Entity e = mc.f_91073_.m_6815_(fakeId);
                CyleTor.LOG.info("[cyletor selftest] client AFTER stop: DIO at "
                        + (e == null ? "?" : e.m_20183_()) + ", block "
                        + mc.f_91073_.m_8055_(mpBlock) + ", my health " + mc.f_91074_.m_21223_());
                shot(mc, "mp2_after_stop"); }
            case 240 -> { CyleTor.LOG.info("[cyletor selftest] finished");
                mc.m_91395_(); }
        }
    }

    /**
     * Selects `v18`, which has the highest precedence.
     */
    private static final boolean V18 = Boolean.getBoolean("cyletor.selftest18");

    // screenshot offsets, in ticks after the zombie strikes at tick 182
    private static final int[] WOU_SHOTS = {12, 25, 35, 43, 52, 60, 70, 74, 80, 95,
        106, 120, 140, 165, 200, 245, 252, 280, 312, 335};

    private static void v18(Minecraft mc) {
        switch (t) {
            case 40 -> {
                // Runs on the client thread and changes the shared counter, so following client
                // ticks continue from past 1035. The Made in Heaven setup at 1040 runs with
                // everything in between skipped.
                if (Boolean.getBoolean("cyletor.selftest.skip")) t = 1035; // jump ahead to Made in Heaven
                server(mc, p -> {
                    p.m_143403_(GameType.CREATIVE);
                    p.m_284548_().m_8615_(6000L);
                    p.m_284548_().m_8606_(6000, 0, false, false);
                    p.m_284548_().m_45976_(Mob.class, p.m_20191_().m_82400_(48))
                            .forEach(Entity::m_146870_);
                    StandCapability.get(p).setStand(StandType.WONDER_OF_U);
                    StandCapability.sync(p);
                });
            }
            case 44 -> { mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_FRONT);
                mc.f_91066_.m_231837_().m_231514_(50); mc.f_91074_.m_146926_(8); }
            case 48 -> key(-1, true);   // summon
            case 49 -> key(-1, false);
            case 51 -> shot(mc, "w00_wou_summon");
            case 75 -> shot(mc, "w01_wou_front");
            case 78 -> {
                mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
                mc.f_91066_.m_231837_().m_231514_(70); mc.f_91074_.m_146926_(5); spawnZombies(mc); }
            case 90 -> key(1, true);
            case 91 -> key(1, false);
            case 100 -> shot(mc, "w02_calamity_falls");
            case 120 -> key(3, true);
            case 121 -> key(3, false);
            case 127 -> shot(mc, "w03_shards");
            case 145 -> key(6, true);
            case 146 -> key(6, false);
            case 156 -> shot(mc, "w04_hook");
            case 170 -> server(mc, p -> p.m_143403_(GameType.SURVIVAL));
            case 175 -> key(5, true);
            case 176 -> key(5, false);
            case 179 -> shot(mc, "w05_counter_stance");
            // The first zombie within a 20-block expansion is moved 1.5 blocks along +X at yaw 90
            // and made to attack. The counter stance from slot 5 at 175 is then in effect. An
            // empty list means no strike and no `victim`.
            case 182 -> server(mc, p -> { // a zombie strikes the user
                List<Zombie> zs = p.m_284548_().m_45976_(Zombie.class,
                        p.m_20191_().m_82400_(20));
                if (!zs.isEmpty()) {
                    zs.get(0).m_7678_(p.m_20185_() + 1.5, p.m_20186_(), p.m_20189_(),
                            90, 0);
                    boolean hit = zs.get(0).m_7327_(p);
                    victim = zs.get(0).m_20148_();
                    CyleTor.LOG.info("[cyletor selftest] zombie struck the user (landed="
                            + hit + "), user health " + p.m_21223_());
                }
            });
            // 363 ticks after the strike, this reports whether the recorded zombie still resolves
            // to a living entity and, if so, its health.
            case 545 -> server(mc, p -> {
                var e = victim == null ? null
                        : p.m_284548_().m_8791_(victim);
                CyleTor.LOG.info("[cyletor selftest] after the flow of calamity: zombie "
                        + (e instanceof LivingEntity le ? "alive, health " + le.m_21223_()
                        : "dead/gone"));
            });
            // -- Mandom ---
            case 560 -> server(mc, p -> {
                p.m_143403_(GameType.CREATIVE);
                StandCapability.get(p).setStand(StandType.MANDOM); StandCapability.sync(p); });
            case 563 -> key(-1, true);
            case 564 -> key(-1, false);
            case 700 -> key(5, true);
            case 701 -> key(5, false);
            case 712 -> shot(mc, "x01_mandom_dial_start");
            case 730 -> shot(mc, "x02_mandom_dial_spin");
            case 750 -> shot(mc, "x03_mandom_dial_late");
            case 758 -> shot(mc, "x04_mandom_collapse");
            // Same fake-player setup as `mp`, with the player switched to The World. A second
            // zombie is placed 60 blocks away along X, and its id is kept in `farId`.
            case 790 -> server(mc, p -> { // a fake DIO player, plus a zombie far away
                ServerLevel level = p.m_284548_();
                StandCapability.get(p).setStand(StandType.THE_WORLD);
                StandCapability.sync(p);
                GameProfile gp = new GameProfile(
                        UUID.randomUUID(), "DIO");
                FakePlayer fake =
                        new FakePlayer(level, gp);
                fake.m_7678_(p.m_20185_() + 3, p.m_20186_(), p.m_20189_() + 3, 0, 0);
                p.f_8906_.m_9829_(ClientboundPlayerInfoUpdatePacket
                        .m_247122_(List.of(fake)));
                level.m_8834_(fake);
                StandCapability.get(fake).setStand(StandType.THE_WORLD);
                fakeId = fake.m_19879_();
                // a zombie 60 blocks away
                Mob z = EntityType.f_20501_.m_20615_(level);
                z.m_7678_(p.m_20185_() + 60, p.m_20186_(), p.m_20189_(), 0, 0);
                z.m_21530_();
                level.m_7967_(z);
                farId = z.m_19879_();
            });
            case 800 -> server(mc, p -> {
                Entity e = p.m_284548_().m_6815_(fakeId);
                // Forces a stop from the fake player with argument 10, so the checks at 864 and
                // 950 run while it is active.
                if (e instanceof ServerPlayer dio) TimeStopManager.forceStart(dio, 10);
            });
            // 64 ticks after the forced stop. The client-side frozen check and the server-side
            // checks below are logged separately, so they can be compared.
            case 864 -> {
                CyleTor.LOG.info("[cyletor selftest] 2.5 s into the stop: I am frozen="
                        + ClientTimeStop.isFrozen(mc.f_91074_, false));
                server(mc, p -> {
                    // `get` may return null when no stop exists for the level. The `&&` guard then
                    // logs false instead of calling `canMoveNow`.
                    TimeStopManager.Instance i = TimeStopManager.get(p.m_9236_());
                    CyleTor.LOG.info("[cyletor selftest] server: can move now="
                            + (i != null && TimeStopManager.canMoveNow(i, p)));
                    Entity far = p.m_284548_().m_6815_(farId);
                    CyleTor.LOG.info("[cyletor selftest] zombie 60 blocks away frozen="
                            + (far != null && TimeStopManager.isFrozen(far)));
                });
            }
            // 150 ticks after the forced stop, the frozen and can-move checks are logged again.
            case 950 -> {
                CyleTor.LOG.info("[cyletor selftest] 6.8 s into the stop: I am frozen="
                        + ClientTimeStop.isFrozen(mc.f_91074_, false));
                server(mc, p -> { TimeStopManager.Instance stop = TimeStopManager.get(p.m_9236_());
                    CyleTor.LOG.info("[cyletor selftest] server: can move now="
                            + (stop != null && TimeStopManager.canMoveNow(stop, p))); });
            }
            // -- Made in Heaven --
            case 1040 -> server(mc, p -> { // remove the fake player
                var level=p.m_284548_();
                // The fake is removed only if it still resolves, so skipping ahead without it
                // causes no error.
                if(level.m_6815_(fakeId)!=null)level.m_6815_(fakeId).m_146870_();
                p.m_143403_(GameType.SURVIVAL); JojoConfig.ACCELERATION_SECONDS.set(15);
                StandCapability.get(p).setStand(StandType.MADE_IN_HEAVEN);
                StandCapability.sync(p);
                // five cows
                for(int i=0;i<5;i++){ Mob cow=EntityType.f_20557_.m_20615_(level);
                    cow.m_7678_(p.m_20185_()+6+i, p.m_20186_(), p.m_20189_()-4, 0,0); level.m_7967_(cow); } });
            case 1043 -> key(-1, true);
            case 1044 -> key(-1, false);
            case 1050 -> { mc.f_91074_.m_146926_(20); server(mc, p ->
                CyleTor.LOG.info("[cyletor selftest] before leap at " + p.m_20183_())); }
            case 1052 -> key(4, true);
            case 1053 -> key(4, false);
            case 1056 -> { shot(mc, "h10_heaven_leap");
                server(mc, p -> CyleTor.LOG.info("[cyletor selftest] after leap at "
                        + p.m_20183_())); }
            case 1070 -> key(5, true);
            case 1071 -> key(5, false);
            case 1300 -> shot(mc, "h11_fissures");
            case 1350 -> shot(mc, "h12_fissures_late");
            // Two passes over the level's entities count living entities other than the player.
            // The first groups them by type, rounded distance and age. The second gives the total.
            case 1420 -> server(mc, p -> { long alive = 0;
                Map<String,Integer> types = new TreeMap<>();
                for (Entity e : p.m_284548_().m_8583_())
                    if (e instanceof LivingEntity le && le != p
                        && le.m_6084_()) { types.merge(e.m_6095_().m_147048_()
                            + "@" + (int)e.m_20270_(p)/32*32 + "+" + e.f_19797_/100*100, 1, Integer::sum); }
                CyleTor.LOG.info("[cyletor selftest] left: " + types);
                for (Entity e : p.m_284548_().m_8583_())
                    if (e instanceof LivingEntity le && le != p
                        && le.m_6084_()) alive++;
                CyleTor.LOG.info("[cyletor selftest] after the universe reset: "
                        + "living things left besides Pucci = " + alive
                        + ", Pucci alive=" + p.m_6084_()); });
            case 1425 -> shot(mc, "h13_after_reset");
            case 1440 -> { CyleTor.LOG.info("[cyletor selftest] finished");
                mc.m_91395_(); }
        }
        // Runs on every `v18` tick, outside the switch. When t = 194 (182 + 12) this saves
        // "w100_flow_t012". The last offset gives "w119_flow_t335" at tick 517.
        for (int i = 0; i < WOU_SHOTS.length; i++)
            if (t == 182 + WOU_SHOTS[i])
                shot(mc, String.format("w1%02d_flow_t%03d", i, WOU_SHOTS[i]));
    }

    // camera angles for the model views; two close-ups follow the list
    private static final float[] VIEWS = {0f, 35f, 90f, 140f, 180f, 270f, -30f};
    /**
     * Model mode still needs `ENABLED`. It is also ignored whenever `V18`, `MP` or `V17` is set.
     */
    private static final boolean MODEL = Boolean.getBoolean("cyletor.selftest.model");

    // t = 2641 + v*5 + phase: the camera is set at phase 0, the screenshot taken at phase 4
    private static void modelViews(Minecraft mc) {
        // For t = 2660: i = 19, v = 3 and s = 4, so "m3_au_view" is saved with the 140-degree
        // angle set at t = 2656. At i = 45 (v = 9) the run logs completion and calls `m_91395_`.
        int i = t - 2641;
        // The camera and the effect both last 400 ticks, far longer than the 45-tick sweep, so
        // neither runs out before the last shot.
        if (i == 0) CutsceneCamera.start(CutsceneCamera.DEBUG, mc.f_91074_.m_19879_(), 0, 400);
        if (i == 0) server(mc, p -> p.m_7292_(new MobEffectInstance(
            MobEffects.f_19609_, 400, 0, false, false, false)));
        int v = i / 5, s = i % 5;
        if (v >= VIEWS.length + 2) { CyleTor.LOG.info("[cyletor selftest] finished");
            mc.m_91395_(); return; }
        if (s == 0) {
            boolean close = v >= VIEWS.length;
            CutsceneCamera.debugDeg = close ? (v == VIEWS.length ? 0 : 30) : VIEWS[v];
            CutsceneCamera.debugUp = close ? 1.5f : 1.3f;
            CutsceneCamera.debugDist = close ? 2.3f : 3.2f;
        }
        if (s == 4) shot(mc, "m" + v + "_au_view");
    }
    // sends a stand key press or release to the server
    private static void key(int slot, boolean down) {
        // Always sends through the mod channel, with `slot` and `down` passed unchanged. Every
        // caller pairs a true with a false one tick later.
        JojoNetwork.CHANNEL.sendToServer(new C2SStandKey(slot, down));
    }

    /**
     * Queues `action` on the integrated server's thread, so it runs after this client tick's own
     * statements, not at once. The player is looked up by the client player's UUID. If no server
     * player has it, the action is dropped without a log.
     */
    private static void server(Minecraft mc, Consumer<ServerPlayer> action) {
        IntegratedServer server = mc.m_91092_();
        UUID uuid = mc.f_91074_.m_20148_();
        server.execute(() -> {
            ServerPlayer sp = server.m_6846_().m_11259_(uuid);
            if (sp != null) action.accept(sp);
        });
    }

    private static void shot(Minecraft mc, String name) {
        // Files are named "selftest_" + name + ".png". The callback logs the message produced by
        // the save, success or failure, and the script goes on either way.
        Screenshot.m_92295_(mc.f_91069_, "selftest_" + name + ".png", mc.m_91385_(),
                c -> CyleTor.LOG.info("[cyletor selftest] " + c.getString()));
    }

}
