/*
 * Tracks each server player's summoned Stand in one of three forms: a Stand entity id in STANDS, a
 * car entity id in CARS, or bare membership in VINES for Stands with no body. summon picks the
 * form from the player's StandType. toggle calls unsummon when any of the three records is live
 * and summon otherwise. unsummon tears down all three records together. Entity lookups resolve the
 * stored UUID in the player's current level and delete the entry when the entity is missing or
 * dead, so stale ids clear themselves on the next lookup. All state is static and shared across
 * players.
 */
package com.cyletor.stand;

import com.cyletor.entity.WheelCarEntity;
import com.cyletor.registry.ModEntities;
import com.cyletor.registry.ModItems;
import com.cyletor.registry.ModSounds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Server-side registry of which player has summoned which Stand. */
public final class StandManager {

    /**
     * Maps the owner's UUID to the Stand entity's UUID. An entry is written only after the entity
     * has been added to the level.
     */
    private static final Map<UUID, UUID> STANDS = new HashMap<>();
    /**
     * Maps the owner's UUID to the Wheel of Fortune car's UUID, with the same lazy pruning as
     * STANDS.
     */
    private static final Map<UUID, UUID> CARS = new HashMap<>();
    /** Owners of an active bodyless Stand (Hermit Purple, Yellow Temperance, Emperor). */
    private static final Set<UUID> VINES = new HashSet<>();

    private StandManager() {}

    /**
     * These three types never spawn an entity, so summon tracks them only through VINES.
     */
    public static boolean isBodyless(StandType t) {
        return t == StandType.HERMIT_PURPLE || t == StandType.YELLOW_TEMPERANCE
            || t == StandType.EMPEROR;
    }

    public static StandEntity get(ServerPlayer p) {
        UUID id = STANDS.get(p.m_20148_());
        if (id == null) return null;
        // The lookup searches only the player's current level, so a Stand left in another level
        // resolves to nothing and its entry is dropped.
        Entity e = p.m_284548_().m_8791_(id);
        if (e instanceof StandEntity s && s.m_6084_()) return s;
        // The entry is removed when the id resolves to no entity, to the wrong type, or to a dead
        // entity, so later calls skip the lookup.
        STANDS.remove(p.m_20148_());
        return null;
    }

    private static WheelCarEntity getCar(ServerPlayer p) {
        UUID id = CARS.get(p.m_20148_());
        if (id == null) return null;
        Entity e = p.m_284548_().m_8791_(id);
        // The same pruning rule as get, applied to the car map.
        if (e instanceof WheelCarEntity c && c.m_6084_()) return c;
        CARS.remove(p.m_20148_());
        return null;
    }

    /** Snapshot of players with an active bodyless Stand. */
    public static Set<UUID> vineOwners() {
        // A copy is returned so callers can iterate it while dropVines or unsummon change the live
        // set.
        return new HashSet<>(VINES);
    }

    /** Stops tracking the player's bodyless Stand. */
    public static void dropVines(UUID id) {
        VINES.remove(id);
    }

    /** Give the player an Emperor gun once if they don't already carry one. */
    private static void giveGun(ServerPlayer p) {
        Item gun =
                ModItems.EMPEROR_GUN.get();
        // already have one?
        for (ItemStack s
                : p.m_150109_().f_35974_) {
            // Any existing gun in this list ends the method, so repeated summons never stack extra
            // guns.
            if (s.m_150930_(gun)) return;
        }
        ItemStack stack =
                new ItemStack(gun);
        // When the add call returns false, the stack is dropped at the player instead and no slot
        // is selected.
        if (!p.m_150109_().m_36054_(stack)) {
            p.m_36176_(stack, false);
            return;
        }
        // select the gun if it landed in the hotbar
        for (int i = 0; i < 9; i++) {
            if (p.m_150109_().m_8020_(i).m_150930_(gun)) {
                p.m_150109_().f_35977_ = i;
                p.f_8906_.m_9829_(new ClientboundSetCarriedItemPacket(i));
                break;
            }
        }
    }

    /** Remove the given-out guns (with the Stand). */
    private static void removeGuns(ServerPlayer p) {
        Item gun =
                ModItems.EMPEROR_GUN.get();
        // The scan walks every slot up to the container size, so a gun the player has moved is
        // still cleared. Guns outside this inventory are not touched.
        for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
            if (p.m_150109_().m_8020_(i).m_150930_(gun)) {
                p.m_150109_().m_6836_(
                        i, ItemStack.f_41583_);
            }
        }
    }

    /** Summon the player's Stand, or return the existing one. */
    public static StandEntity summon(ServerPlayer p) {
        StandType type = StandData.getStand(p);
        // A null type means the player has no Stand, so nothing is spawned.
        if (type == null) return null;
        if (isBodyless(type)) {
            // no body to appear — just start tracking
            if (VINES.add(p.m_20148_())) {
                p.m_9236_().m_5594_(null, p.m_20183_(),
                        ModSounds.STAND_SUMMON.get(),
                        SoundSource.PLAYERS, 1.0f, 1.0f);
                // Emperor is unarmed: give a gun if he doesn't already have one
                if (type == StandType.EMPEROR) giveGun(p);
            }
            return null;
        }
        if (type == StandType.WHEEL_OF_FORTUNE) {
            // A car is spawned only when no live car is tracked. An existing car is left as it is,
            // and null is still returned.
            if (getCar(p) == null) {
                WheelCarEntity car = new WheelCarEntity(
                        ModEntities.CAR.get(), p.m_9236_());
                car.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), 0f);
                p.m_9236_().m_7967_(car);
                // The player is mounted right after the car enters the level. The second argument
                // forces the ride.
                p.m_7998_(car, true); // sit in it
                CARS.put(p.m_20148_(), car.m_20148_());
                p.m_9236_().m_5594_(null, p.m_20183_(),
                        ModSounds.STAND_SUMMON.get(),
                        SoundSource.PLAYERS, 1.0f, 0.6f); // lower pitch
            }
            return null; // no StandEntity
        }
        StandEntity existing = get(p);
        // An existing live Stand is returned unchanged, with no new sound.
        if (existing != null) return existing;
        // TOWER_OF_GRAY gets the beetle subclass, and every other bodied type gets a plain
        // StandEntity.
        StandEntity s = type == StandType.TOWER_OF_GRAY
                ? new BeetleStandEntity(
                        ModEntities.BEETLE.get(),
                        p.m_9236_())
                : new StandEntity(ModEntities.STAND.get(),
                        p.m_9236_());
        s.setOwner(p);
        s.setStandType(type);
        s.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), 0);
        p.m_9236_().m_7967_(s);
        STANDS.put(p.m_20148_(), s.m_20148_());
        p.m_9236_().m_5594_(null, p.m_20183_(),
                ModSounds.STAND_SUMMON.get(),
                SoundSource.PLAYERS, 1.0f, 1.0f);
        return s;
    }

    /**
     * The dismiss sound plays only for a live Stand entity. The map entries are removed whether or
     * not their entities were still alive.
     */
    public static void unsummon(ServerPlayer p) {
        StandEntity s = get(p);
        if (s != null) {
            s.m_146870_();
            p.m_9236_().m_5594_(null, p.m_20183_(),
                    ModSounds.STAND_DISMISS.get(),
                    SoundSource.PLAYERS, 1.0f, 1.0f);
        }
        WheelCarEntity car = getCar(p);
        if (car != null) {
            car.m_20153_();
            car.m_146870_();
        }
        CARS.remove(p.m_20148_());
        STANDS.remove(p.m_20148_());
        // The remove call's result gates gun removal, so guns are taken only from players who had
        // a bodyless Stand tracked.
        if (VINES.remove(p.m_20148_())) removeGuns(p);
    }

    public static void toggle(ServerPlayer p) {
        // Calling get and getCar here also prunes stale entries before the choice is made.
        if (get(p) != null || getCar(p) != null || VINES.contains(p.m_20148_())) {
            unsummon(p);
        } else {
            summon(p);
        }
    }

    /** Drops all tracking. */
    public static void clear() {
        // Only the ids are forgotten. Spawned entities and handed-out guns stay in the world.
        STANDS.clear();
        CARS.clear();
        VINES.clear();
    }
}
