package com.cyletor.stand;

import com.cyletor.entity.WheelCarEntity;
import com.cyletor.registry.ModDimensions;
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

/**
 * Server-side bookkeeping of which stand entity each player owns. At most one stand per player.
 *
 * <p>Bodyless stands (see {@link #isBodyless}) are never spawned. Summoning them marks the player
 * as active and grants the matching item where there is one; toggling off revokes it. Wheel of
 * Fortune spawns a car for the player to ride instead of a stand body.</p>
 */
public final class StandManager {
    /**
     * Keys are player UUIDs and values are stand entity UUIDs. An entry only points at an entity;
     * get() drops it once the entity is gone or fails its check. This state is static and shared
     * until clear().
     */
    private static final Map<UUID, UUID> STANDS = new HashMap<>();
    private static final Map<UUID, UUID> CARS = new HashMap<>();
    /**
     * Holds every player whose bodyless stand is active, whatever the stand type. summon adds,
     * unsummon and dropBodyless remove.
     */
    private static final Set<UUID> BODYLESS = new HashSet<>();

    private StandManager() {}

    /** Stands that have no entity body of their own. */
    public static boolean isBodyless(StandType t) {
        return t == StandType.HERMIT_PURPLE || t == StandType.YELLOW_TEMPERANCE || t == StandType.EMPEROR
                || t == StandType.LOVERS || t == StandType.SUN || t == StandType.STRENGTH || t == StandType.GEB
                || t == StandType.KHNUM || t == StandType.THOTH || t == StandType.BASTET || t == StandType.EMPRESS
                || t == StandType.TENORE_SAX;
    }

    /**
     * Returns null for a stale entry and removes it as a side effect, so a dead stand counts as
     * not summoned.
     */
    public static StandEntity get(ServerPlayer p) {
        UUID id = STANDS.get(p.m_20148_());
        if (id == null) return null;
        Entity e = p.m_284548_().m_8791_(id);
        if (e instanceof StandEntity s && s.m_6084_()) return s;
        STANDS.remove(p.m_20148_());
        return null;
    }

    /**
     * Same stale-entry cleanup as get(), for cars.
     */
    private static WheelCarEntity getCar(ServerPlayer p) {
        UUID id = CARS.get(p.m_20148_());
        if (id == null) return null;
        Entity e = p.m_284548_().m_8791_(id);
        if (e instanceof WheelCarEntity c && c.m_6084_()) return c;
        CARS.remove(p.m_20148_());
        return null;
    }

    /** Players with a bodyless stand currently active (a copy). */
    public static Set<UUID> bodylessOwners() { return new HashSet<>(BODYLESS); }

    /** Mark {@code id} as no longer having a bodyless stand active. */
    public static void dropBodyless(UUID id) { BODYLESS.remove(id); }

    /** Give {@code stack} to the player unless they already hold that item; select it if it lands in the hotbar, drop it if it doesn't fit. */
    public static void giveItem(ServerPlayer p, ItemStack stack) {
        Item item = stack.m_41720_();
        // If the player already has the item anywhere in this list, nothing is given, so repeat
        // grants never stack.
        for (ItemStack s : p.m_150109_().f_35974_) if (s.m_150930_(item)) return;
        if (p.m_150109_().m_36054_(stack)) {
            // Only hotbar slots 0 to 8 are searched. An item placed further in is added but not
            // selected.
            for (int i = 0; i < 9; i++) {
                if (p.m_150109_().m_8020_(i).m_150930_(item)) {
                    p.m_150109_().f_35977_ = i;
                    p.f_8906_.m_9829_(new ClientboundSetCarriedItemPacket(i));
                    return;
                }
            }
        } else {
            // Inventory full: the stack is dropped rather than lost.
            p.m_36176_(stack, false);
        }
    }

    /**
     * Clears every matching slot, not just the first, across the whole container size.
     */
    public static void removeItem(ServerPlayer p, Item item) {
        for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
            if (p.m_150109_().m_8020_(i).m_150930_(item)) {
                p.m_150109_().m_6836_(i, ItemStack.f_41583_);
            }
        }
    }

    private static void removeGuns(ServerPlayer p) {
        Item gun = ModItems.EMPEROR_GUN.get();
        for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
            if (p.m_150109_().m_8020_(i).m_150930_(gun)) p.m_150109_().m_6836_(i, ItemStack.f_41583_);
        }
    }

    /**
     * Spawn (or fetch) this player's stand. Returns null if they have no stand, if the stand is
     * bodyless or Wheel of Fortune, or if Death Thirteen is summoned outside the dream dimension.
     */
    public static StandEntity summon(ServerPlayer p) {
        StandType type = StandData.getStand(p);
        if (type == null) return null;
        if (isBodyless(type)) {
            // add() is false when already active, so a repeat summon plays no sound and grants
            // nothing again.
            if (BODYLESS.add(p.m_20148_())) {
                p.m_9236_().m_5594_(null, p.m_20183_(), ModSounds.STAND_SUMMON.get(), SoundSource.PLAYERS, 1f, 1f);
                if (type == StandType.EMPEROR) giveItem(p, new ItemStack(ModItems.EMPEROR_GUN.get()));
                if (type == StandType.THOTH) giveItem(p, new ItemStack(ModItems.THOTH_BOOK.get()));
            }
            return null;
        }
        // Nothing is recorded on this early return, so toggle keeps trying to summon.
        if (type == StandType.DEATH_THIRTEEN && !p.m_9236_().m_46472_().equals(ModDimensions.DREAM)) return null;
        if (type == StandType.WHEEL_OF_FORTUNE) {
            // A live car is reused. Otherwise it is spawned at the player's position and yaw with
            // pitch 0, and recorded only after being added.
            if (getCar(p) == null) {
                WheelCarEntity car = new WheelCarEntity(ModEntities.CAR.get(), p.m_9236_());
                car.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), 0f);
                p.m_9236_().m_7967_(car);
                p.m_7998_(car, true);
                CARS.put(p.m_20148_(), car.m_20148_());
                p.m_9236_().m_5594_(null, p.m_20183_(), ModSounds.STAND_SUMMON.get(), SoundSource.PLAYERS, 1f, 0.6f);
            }
            return null;
        }
        // Reusing the live stand keeps the one-stand-per-player rule.
        StandEntity existing = get(p);
        if (existing != null) return existing;
        StandEntity s = type == StandType.TOWER_OF_GRAY
                ? new BeetleStandEntity(ModEntities.BEETLE.get(), p.m_9236_())
                : new StandEntity(ModEntities.STAND.get(), p.m_9236_());
        // Owner and type are set before the entity is added to the level.
        s.setOwner(p);
        s.setStandType(type);
        s.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), 0f);
        p.m_9236_().m_7967_(s);
        STANDS.put(p.m_20148_(), s.m_20148_());
        p.m_9236_().m_5594_(null, p.m_20183_(), ModSounds.STAND_SUMMON.get(), SoundSource.PLAYERS, 1f, 1f);
        return s;
    }

    public static void unsummon(ServerPlayer p) {
        StandEntity s = get(p);
        if (s != null) {
            s.m_146870_();
            p.m_9236_().m_5594_(null, p.m_20183_(), ModSounds.STAND_DISMISS.get(), SoundSource.PLAYERS, 1f, 1f);
        }
        WheelCarEntity car = getCar(p);
        if (car != null) { car.m_20153_(); car.m_146870_(); }
        // Both entries are removed even when get()/getCar() already dropped them or found nothing.
        CARS.remove(p.m_20148_()); STANDS.remove(p.m_20148_());
        // Guns are removed only if a bodyless stand was active. The book and sword below are
        // removed for every stand type.
        if (BODYLESS.remove(p.m_20148_())) removeGuns(p);
        removeItem(p, ModItems.THOTH_BOOK.get());
        removeItem(p, ModItems.PRIESTESS_SWORD.get());
    }

    public static void toggle(ServerPlayer p) {
        // A stand, a car or a bodyless mark each count as active. Stale stand or car entries are
        // cleaned first and count as inactive.
        if (get(p) != null || getCar(p) != null || BODYLESS.contains(p.m_20148_())) unsummon(p);
        else summon(p);
    }

    /**
     * Only forgets tracking. It removes no entities and takes back no granted items.
     */
    public static void clear() { STANDS.clear(); CARS.clear(); BODYLESS.clear(); }
}
