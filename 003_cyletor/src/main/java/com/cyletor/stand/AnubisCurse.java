/*
 * Runs the Anubis sword curse as server-side Forge event handlers. A possession flag lives in the
 * player's persistent data, and a lock position lives in the in-memory LOCKS map keyed by the
 * player's UUID; setPossessed keeps the two consistent when possession ends. The loot handler
 * injects the sword into listed vanilla chests. The player tick handler starts possession when the
 * sword is in a hand, then each tick re-roots the player, forces the sword into the held slot and
 * strikes nearby entities. Possession ends when the sword is gone or the player dies. The
 * remaining handlers cancel every interaction a possessed player attempts.
 */
package com.cyletor.stand;

import com.cyletor.registry.ModItems;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Anubis sword possession. Holding the sword possesses the player: they are locked in place on
 * the ground, all their input is cancelled and everything near them is struck every few ticks.
 * Losing the sword or dying ends the possession.
 */
public final class AnubisCurse {

    /**
     * Boolean key in the player's persistent data, so the flag outlives the in-memory LOCKS map.
     */
    private static final String KEY = "jojo_anubis";
    /**
     * Lock positions are held only in memory, and clearing the flag removes the entry here.
     */
    private static final Map<UUID, Vec3> LOCKS = new HashMap<>();

    private static final Set<String> DUNGEONS = Set.of(
            "chests/simple_dungeon", "chests/abandoned_mineshaft", "chests/stronghold_corridor",
            "chests/stronghold_crossing", "chests/desert_pyramid", "chests/jungle_temple",
            "chests/ancient_city", "chests/bastion_treasure", "chests/nether_bridge",
            "chests/woodland_mansion", "chests/end_city_treasure", "chests/underwater_ruin_big",
            "chests/ruined_portal", "chests/buried_treasure", "chests/pillager_outpost",
            "chests/shipwreck_treasure");

    private AnubisCurse() {}

    public static boolean isPossessed(Player p) {
        return p.getPersistentData().m_128471_(KEY);
    }

    public static void setPossessed(Player p, boolean value) {
        p.getPersistentData().m_128379_(KEY, value);
        if (!value) {
            LOCKS.remove(p.m_20148_());
        }
    }

    private static boolean hasSword(Player p) {
        Item sword = ModItems.ANUBIS_SWORD.get();
        // Scans two of the inventory's stack lists, so the sword counts anywhere in them and not
        // only in a hand.
        for (ItemStack s : p.m_150109_().f_35974_) {
            if (s.m_150930_(sword)) return true;
        }
        for (ItemStack s : p.m_150109_().f_35976_) {
            if (s.m_150930_(sword)) return true;
        }
        return false;
    }

    /** The Anubis sword is rare loot inside vanilla dungeon chests. */
    @SubscribeEvent
    public static void onLoot(LootTableLoadEvent event) {
        ResourceLocation name = event.getName();
        // Both parts must match: "minecraft:chests/simple_dungeon" qualifies, while a table from
        // another namespace with the same path does not.
        if (!"minecraft".equals(name.m_135827_()) || !DUNGEONS.contains(name.m_135815_())) return;
        // Adds a separate one-roll pool gated by a 12% chance, so existing loot is left alone and
        // each matching chest rolls for at most one sword from this pool.
        event.getTable().addPool(LootPool.m_79043_()
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79076_(LootItem.m_79579_(ModItems.ANUBIS_SWORD.get()))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(0.12F))
                .m_79082_());
    }

    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent e) {
        // Only the server's end-of-tick pass runs, so the player is handled once per tick and the
        // persistent-data flag and LOCKS are never touched on the client.
        if (e.phase != TickEvent.Phase.END || e.side.isClient()) return;
        if (!(e.player instanceof ServerPlayer p)) return;
        Item sword = ModItems.ANUBIS_SWORD.get();
        boolean has = hasSword(p);
        if (!isPossessed(p)) {
            // Possession starts only when the sword is held in the main or off hand, but once
            // started it continues as long as hasSword finds the sword anywhere.
            if (has && (p.m_21205_().m_150930_(sword) || p.m_21206_().m_150930_(sword))) {
                setPossessed(p, true);
                // The starting position becomes the root lock.
                LOCKS.put(p.m_20148_(), p.m_20182_());
                StandManager.unsummon(p);
                p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_12563_,
                        SoundSource.PLAYERS, 1.5F, 0.6F);
                p.m_284548_().m_8767_(ParticleTypes.f_123745_, p.m_20185_(), p.m_20186_() + 1,
                        p.m_20189_(), 60, 0.5, 0.9, 0.5, 0.1);
                p.m_5661_(Component.m_237115_("msg.cyletor.anubis_taken"), false);
            }
            // Returns right after possessing, so the first strikes come on a later tick.
            return;
        }
        if (!has) {
            setPossessed(p, false);
            p.m_5661_(Component.m_237115_("msg.cyletor.anubis_free"), true);
            return;
        }
        // root-lock: while airborne (knockback), slide the lock forward to wherever you are
        if (!p.m_20096_()) LOCKS.put(p.m_20148_(), p.m_20182_());
        // Covers a flag that survived while LOCKS did not, for example after a restart; the lock
        // is then taken from the current position.
        Vec3 lock = LOCKS.computeIfAbsent(p.m_20148_(), k -> p.m_20182_());
        // The small 0.0004 tolerance keeps tiny drift from triggering a teleport every tick.
        if (p.m_20096_() && p.m_20182_().m_82557_(lock) > 0.0004) {
            // Sends the player back to the lock point while keeping their current view angles.
            p.f_8906_.m_9774_(lock.f_82479_, lock.f_82480_, lock.f_82481_,
                    p.m_146908_(), p.m_146909_());
        }
        // keep the cursed sword in the held slot
        if (!p.m_21205_().m_150930_(sword)) {
            // Only hotbar slots 0 to 8 are searched, so a sword held elsewhere leaves the selected
            // slot unchanged.
            for (int i = 0; i < 9; i++) {
                if (p.m_150109_().m_8020_(i).m_150930_(sword)) {
                    p.m_150109_().f_35977_ = i;
                    // The server-side slot change alone would leave the client showing its old
                    // slot, so the new index is also sent to the client.
                    p.f_8906_.m_9829_(new ClientboundSetCarriedItemPacket(i));
                    break;
                }
            }
        }
        ServerLevel level = p.m_284548_();
        if (p.f_19797_ % 6 == 0) {
            // The box is grown by 5 and then filtered by distance, which makes the reach a 5-block
            // sphere; the player, dead entities and stand entities are excluded.
            List<LivingEntity> near = level.m_6443_(LivingEntity.class,
                    p.m_20191_().m_82400_(5.0),
                    x -> x != p && x.m_6084_() && !(x instanceof StandEntity)
                            && x.m_20270_(p) <= 5.0);
            if (!near.isEmpty()) {
                p.m_21011_(InteractionHand.MAIN_HAND, true);
                for (LivingEntity t : near) {
                    // Cleared before every hit so that a strike every 6 ticks is not absorbed by
                    // the target's hurt-immunity window.
                    t.f_19802_ = 0;
                    // Every 6 ticks a hit of 10 is dealt as the player's attack, which comes to
                    // about 3.3 hits and 33 damage per second for each target in range.
                    t.m_6469_(level.m_269111_().m_269075_(p), 10.0F);
                    level.m_8767_(ParticleTypes.f_123766_, t.m_20185_(),
                            t.m_20186_() + t.m_20206_() * 0.5, t.m_20189_(), 1, 0, 0, 0, 0);
                    level.m_8767_(ParticleTypes.f_123745_, t.m_20185_(),
                            t.m_20186_() + t.m_20206_() * 0.5, t.m_20189_(), 6, 0.3, 0.4, 0.3, 0.05);
                }
                level.m_5594_(null, p.m_20183_(), SoundEvents.f_12317_,
                        SoundSource.PLAYERS, 1.5F, 0.7F);
            }
        }
        // Ambient particles appear every 5 ticks whether or not anything was struck.
        if (p.f_19797_ % 5 == 0) {
            level.m_8767_(ParticleTypes.f_123746_, p.m_20185_(), p.m_20186_() + 1,
                    p.m_20189_(), 2, 0.4, 0.8, 0.4, 0.02);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent e) {
        if (e.getEntity() instanceof Player p && isPossessed(p)) {
            // Clearing through setPossessed also drops the LOCKS entry, so a respawned player
            // starts without a stale lock.
            setPossessed(p, false);
        }
    }

    // ---------------- full input lock while possessed ----------------

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem e) {
        // Each of these handlers cancels its event only while the flag is set; unpossessed players
        // are unaffected.
        if (isPossessed(e.getEntity())) e.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock e) {
        if (isPossessed(e.getEntity())) e.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock e) {
        if (isPossessed(e.getEntity())) e.setCanceled(true);
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract e) {
        if (isPossessed(e.getEntity())) e.setCanceled(true);
    }

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent e) {
        if (isPossessed(e.getEntity())) e.setCanceled(true);
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent e) {
        if (isPossessed(e.getPlayer())) e.setCanceled(true);
    }

    @SubscribeEvent
    public static void onToss(ItemTossEvent e) {
        // Losing the sword is what ends possession in onTick, so tossing items is blocked while
        // possessed.
        if (isPossessed(e.getPlayer())) e.setCanceled(true);
    }
}
