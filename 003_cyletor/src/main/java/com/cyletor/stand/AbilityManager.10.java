package com.cyletor.stand;
import com.cyletor.entity.PlayerCloneEntity;
import com.cyletor.registry.ModItems;
import com.cyletor.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Vector3f;

public final class AbilityManager {

    // ---------- ship ----------
    private static final class Ship {
        final UUID owner;
        final ResourceKey<Level> dim;
        final Map<BlockPos, BlockState> old = new LinkedHashMap<>();   // blocks the ship replaced, restored when it ends
        int ticks = 1200;
        int curse = 0;
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;
        int deckY;
        Ship(UUID owner, ResourceKey<Level> dim) { this.owner = owner; this.dim = dim; }
    }

    private static final Map<UUID, Ship> SHIPS = new HashMap<>();

    /** Position in the ship's local frame: u along the hull, v across, h up. */
    private static BlockPos shipAt(BlockPos base, int fx, int fz, int u, int v, int h) {
        // Rotates the local frame by the axis-aligned heading (fx, fz), which must be a unit step
        // on one axis. Facing +z (fx=0, fz=1), u=5 and v=2 give dx=-2, dz=5.
        int dx = fx * u - fz * v;
        int dz = fz * u + fx * v;
        return base.m_7918_(dx, h, dz);
    }

    private static void buildShip(ServerLevel level, Ship s, BlockPos base, int fx, int fz) {
        s.deckY = base.m_123342_() + 4;
        BlockState black = Blocks.f_50505_.m_49966_();
        BlockState red = Blocks.f_50504_.m_49966_();
        BlockState wall = Blocks.f_50542_.m_49966_();
        BlockState planks = Blocks.f_50741_.m_49966_();

        // hull: 40 long, up to 9 wide, tapering towards the far end; deck at h=4
        for (int u = 0; u < 40; u++) {
            // Half-width: 3 for the first three rows, 4 (9 wide) in the middle, then narrowing
            // from u=30. u=32 gives 4-8/9 = 4, u=33 gives 3, u=39 gives 0, a single block at the
            // tip.
            int half = u >= 30 ? Math.max(0, 4 - ((u - 30) * 4) / 9) : (u < 3 ? 3 : 4);
            for (int v = -half; v <= half; v++) {
                for (int h = 0; h <= 3; h++) {
                    shipPlace(level, s, shipAt(base, fx, fz, u, v, h), h == 0 ? red : black, false);
                }
                shipPlace(level, s, shipAt(base, fx, fz, u, v, 4), planks, true);  // deck
                // Railing runs only along the outermost cell of each row. Every sixth row gets a
                // second block on top.
                if (Math.abs(v) == half) {
                    shipPlace(level, s, shipAt(base, fx, fz, u, v, 5), Blocks.f_50183_.m_49966_(), false);
                    if (u % 6 == 0) shipPlace(level, s, shipAt(base, fx, fz, u, v, 6), Blocks.f_50681_.m_49966_(), false);
                }
            }
        }
        // cabin (u 8-30)
        for (int u = 8; u <= 30; u++) {
            for (int v = -3; v <= 3; v++) {
                // Only the outer ring of the cabin gets walls. Interior cells from h=5 to 8 are
                // left as they were.
                boolean edge = Math.abs(v) == 3 || u == 8 || u == 30;
                for (int h = 5; h <= 8; h++) {
                    if (edge) {
                        boolean window = (h == 6 || h == 7) && u % 2 == 0 && Math.abs(v) == 3;
                        shipPlace(level, s, shipAt(base, fx, fz, u, v, h), window ? Blocks.f_50185_.m_49966_() : wall, false);
                    }
                }
                shipPlace(level, s, shipAt(base, fx, fz, u, v, 9), wall, false);   // cabin roof
            }
        }
        // 4 solid 3x3 stacks on the cabin roof, 5 tall
        int[] masts = {12, 17, 22, 27};
        for (int mu : masts) {
            for (int du = -1; du <= 1; du++) for (int dv = -1; dv <= 1; dv++)
                for (int h = 10; h <= 14; h++)
                    shipPlace(level, s, shipAt(base, fx, fz, mu + du, dv, h), h <= 12 ? red : black, false);
        }
        for (int mu : new int[]{4, 36}) {   // poles at both ends
            for (int h = 5; h <= 14; h++) shipPlace(level, s, shipAt(base, fx, fz, mu, 0, h), Blocks.f_49999_.m_49966_(), false);
        }
    }

    private static boolean startShip(ServerPlayer p) {
        // one ship per player
        endShip(p.m_20194_(), p.m_20148_());
        ServerLevel level = p.m_284548_();

        // deck centre where the player looks: first solid block ahead, else 14 blocks out
        Vec3 eye = p.m_146892_();
        Vec3 look0 = p.m_20154_();
        int fx, fz;          // forward direction
        // Snaps the look to the dominant horizontal axis. An exact tie goes to z.
        if (Math.abs(look0.f_82479_) > Math.abs(look0.f_82481_)) { fx = look0.f_82479_ > 0 ? 1 : -1; fz = 0; }
        else { fx = 0; fz = look0.f_82481_ > 0 ? 1 : -1; }
        BlockHitResult hit = level.m_45547_(new ClipContext(
                eye, eye.m_82549_(look0.m_82490_(45.0)), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, p));
        // On a miss the ship centres 14 blocks ahead at foot height. On a hit it centres one block
        // above the struck block.
        BlockPos look = hit.m_6662_() == HitResult.Type.MISS
                ? BlockPos.m_274561_(p.m_20185_() + fx * 14, p.m_20186_(), p.m_20189_() + fz * 14)
                : hit.m_82425_().m_7494_();
        // Example: facing +x with the look point at x=100, base is x=80 and the hull runs from
        // x=80 to x=119.
        BlockPos base = look.m_7918_(-fx * 20, 0, -fz * 20);   // shift back so the deck centre (u=20) lands on the look point

        Ship s = new Ship(p.m_20148_(), level.m_46472_());
        buildShip(level, s, base, fx, fz);
        SHIPS.put(p.m_20148_(), s);
        // h=5 is the first block above the deck planks at h=4.
        BlockPos deck = shipAt(base, fx, fz, 20, 0, 5);
        p.m_6021_(deck.m_123341_() + 0.5, deck.m_123342_(), deck.m_123343_() + 0.5);
        level.m_5594_(null, deck, SoundEvents.f_11913_, SoundSource.PLAYERS, 3.0F, 0.5F);
        level.m_5594_(null, deck, SoundEvents.f_11699_, SoundSource.PLAYERS, 3.0F, 0.5F);
        level.m_8767_(ParticleTypes.f_123796_, deck.m_123341_(), deck.m_123342_(), deck.m_123343_(), 150, 15.0, 2.0, 4.0, 0.1);
        p.m_5661_(Component.m_237115_("msg.cyletor.ship_on"), true);
        return true;
    }

    private static boolean shipCurse(ServerPlayer p) {
        Ship s = SHIPS.get(p.m_20148_());
        if (s == null) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_ship"), true);
            return false;
        }
        s.curse = 200;
        p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_12563_, SoundSource.PLAYERS, 1.0F, 1.5F);
        p.m_5661_(Component.m_237115_("msg.cyletor.ship_curse"), true);
        return true;
    }

    private static void endShip(MinecraftServer server, UUID owner) {
        // The entry is removed before anything else, so a second call for the same owner does
        // nothing.
        Ship s = SHIPS.remove(owner);
        if (s == null || server == null) return;
        ServerLevel level = server.m_129880_(s.dim);
        if (level == null) return;
        // Entries come back in the order they were saved. Positions in unloaded chunks are skipped
        // and keep the ship's blocks.
        for (Map.Entry<BlockPos, BlockState> e : s.old.entrySet()) {
            if (level.m_46805_(e.getKey())) level.m_7731_(e.getKey(), e.getValue(), 2);
        }
        BlockPos mid = new BlockPos((s.minX + s.maxX) / 2, s.deckY, (s.minZ + s.maxZ) / 2);
        level.m_5594_(null, mid, SoundEvents.f_11913_, SoundSource.PLAYERS, 2.0F, 0.6F);
        level.m_8767_(ParticleTypes.f_123796_, mid.m_123341_(), mid.m_123342_(), mid.m_123343_(), 150, 15.0, 3.0, 4.0, 0.1);
    }

    private static void tickShips(MinecraftServer server) {
        // Iterates over a copy because endShip removes entries from SHIPS during the loop.
        for (UUID id : new ArrayList<>(SHIPS.keySet())) {
            Ship s = SHIPS.get(id);
            ServerLevel level = server.m_129880_(s.dim);
            // Lifetime is 1200 ticks, about 60 seconds at 20 ticks per second. A missing dimension
            // also ends the ship.
            if (level == null || --s.ticks <= 0) { endShip(server, id); continue; }
            if (s.curse > 0) {
                s.curse--;
                ServerPlayer owner = server.m_6846_().m_11259_(id);
                // The +1 on the max corners makes the box cover the full last block column. Height
                // spans the four blocks above the deck.
                AABB box = new AABB(s.minX, s.deckY + 1, s.minZ, s.maxX + 1, s.deckY + 5, s.maxZ + 1);
                for (int i = 0; i < 12; i++) {   // curse particles rise from the deck
                    double px = s.minX + level.f_46441_.m_188500_() * (s.maxX - s.minX + 1);
                    double pz = s.minZ + level.f_46441_.m_188500_() * (s.maxZ - s.minZ + 1);
                    level.m_8767_(i % 2 == 0 ? ParticleTypes.f_123745_ : ParticleTypes.f_123762_,
                            px, s.deckY + 1.2, pz, 1, 0.1, 0.3, 0.1, 0.02);
                }
                // Curse ticks down before this check, so a fresh 200 pulses at 180, 160 … 0. That
                // is ten hits of 2.5, none on the first tick. Using the curse again restarts the
                // count.
                if (s.curse % 20 == 0) {
                    for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
                            x -> x.m_6084_() && !(x instanceof StandEntity) && x != owner
                                    && (owner == null || !isOwnPet(owner, x))))   {
                        // Resetting the hurt cooldown lets every pulse land, even when the entity
                        // was hit moments before.
                        e.f_19802_ = 0;
                        e.m_6469_(level.m_269111_().m_269425_(), 2.5F);
                        level.m_8767_(ParticleTypes.f_123746_, e.m_20185_(), e.m_20186_() + 1.0, e.m_20189_(), 6, 0.3, 0.5, 0.3, 0.05);
                    }
                    level.m_5594_(null, BlockPos.m_274561_((s.minX + s.maxX) / 2.0, s.deckY, (s.minZ + s.maxZ) / 2.0),
                            SoundEvents.f_12404_, SoundSource.PLAYERS, 2.0F, 0.7F);
                }
            }
        }
    }

    // ---------- PRIESTESS: sword form ----------
    private static final Map<UUID, Integer> SWORD_FORM = new HashMap<>();

    private static void revertSword(ServerPlayer p) {
        SWORD_FORM.remove(p.m_20148_());
        StandManager.removeItem(p, ModItems.PRIESTESS_SWORD.get());
        StandManager.summon(p);
        p.m_284548_().m_8767_(ParticleTypes.f_123809_, p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 30, 0.5, 0.8, 0.5, 0.5);
        p.m_5661_(Component.m_237115_("msg.cyletor.sword_off"), true);
    }

    private static boolean priestessSword(ServerPlayer p) {
        if (SWORD_FORM.containsKey(p.m_20148_())) {   // using it again reverts early
            revertSword(p);
            return true;
        }
        StandEntity se = StandManager.get(p);
        if (se != null) se.m_146870_();

        ItemStack sw = new ItemStack(ModItems.PRIESTESS_SWORD.get());
        // The tag keeps the sword from losing durability while the form lasts.
        sw.m_41784_().m_128379_("Unbreakable", true);
        StandManager.giveItem(p, sw);
        // Sword form lasts 600 ticks, about 30 seconds.
        SWORD_FORM.put(p.m_20148_(), 600);

        ServerLevel level = p.m_284548_();
        level.m_8767_(ParticleTypes.f_123809_, p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 60, 0.5, 0.8, 0.5, 0.8);
        level.m_8767_(ParticleTypes.f_123747_, p.m_20185_(), p.m_20186_() + 1.2, p.m_20189_(), 1, 0, 0, 0, 0);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11671_, SoundSource.PLAYERS, 1.0F, 1.6F);
        p.m_5661_(Component.m_237115_("msg.cyletor.sword_on"), true);
        return true;
    }

    private static void tickSwords(MinecraftServer server) {
        for (UUID id : new ArrayList<>(SWORD_FORM.keySet())) {
            ServerPlayer p = server.m_6846_().m_11259_(id);
            int left = SWORD_FORM.get(id) - 1;
            // Players who left are dropped without reverting, so the sword item is not taken back
            // here.
            if (p == null) { SWORD_FORM.remove(id); continue; }
            if (left <= 0) {
                revertSword(p);
                continue;
            }
            SWORD_FORM.put(id, left);
            // Ambient particles only every fourth tick.
            if (left % 4 == 0) p.m_284548_().m_8767_(ParticleTypes.f_123809_, p.m_20185_(), p.m_20186_() + 1.3, p.m_20189_(), 2, 0.4, 0.4, 0.4, 0.3);
        }
    }

    // ---------- PRIESTESS: mimic block + trap ----------
    private record Pending(Block block, long until) {}
    private static final Map<UUID, Pending> PENDING_TRAP = new HashMap<>();
    private static final class Trap {
        final ResourceKey<Level> dim;
        final BlockPos pos;
        final UUID owner;
        final Block block;
        long expires;
        int cd;
        Trap(ResourceKey<Level> dim, BlockPos pos, UUID owner, Block block, long expires) {
            this.dim = dim; this.pos = pos; this.owner = owner; this.block = block; this.expires = expires;
        }
    }
    private static final List<Trap> TRAPS = new ArrayList<>();

    private static boolean priestessBlock(ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        Vec3 eye = p.m_146892_();
        BlockHitResult hit = level.m_45547_(new ClipContext(
                eye, eye.m_82549_(p.m_20154_().m_82490_(8.0)), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, p));
        if (hit.m_6662_() == HitResult.Type.MISS) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
            return false;
        }
        BlockPos bp = hit.m_82425_();
        Block block = level.m_8055_(bp).m_60734_();
        Item item = block.m_5456_();
        // Blocks whose item is Items.f_41852_, or spots where m_7702_ returns non-null, are
        // refused and nothing is handed out.
        if (item == Items.f_41852_ || level.m_7702_(bp) != null) {
            p.m_5661_(Component.m_237115_("msg.cyletor.priestess_bad_block"), true);
            return false;
        }
        StandEntity se = StandManager.get(p);
        if (se != null) se.m_146870_();
        ItemStack out = new ItemStack(item);
        // If the inventory call returns false, the stack goes to m_36176_ so the copy is not lost.
        if (!p.m_150109_().m_36054_(out)) p.m_36176_(out, false);

        // A new copy replaces any earlier pending one. The window to place it is 1200 ticks.
        PENDING_TRAP.put(p.m_20148_(), new Pending(block, level.m_46467_() + 1200));
        level.m_8767_(ParticleTypes.f_123809_, p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 40, 0.5, 0.8, 0.5, 0.6);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11887_, SoundSource.PLAYERS, 1.5F, 1.0F);
        p.m_5661_(Component.m_237115_("msg.cyletor.priestess_block"), true);
        return true;
    }

    @SubscribeEvent
    public static void onTrapPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p) || !(event.getLevel() instanceof ServerLevel level)) return;
        Pending pd = PENDING_TRAP.get(p.m_20148_());
        // Only a placement of the copied block type consumes the pending trap. Other placements
        // leave it waiting.
        if (pd == null || pd.block() != event.getPlacedBlock().m_60734_()) return;
        PENDING_TRAP.remove(p.m_20148_());
        // The pending entry is dropped even when stale, so a late placement neither arms a trap
        // nor keeps retrying.
        if (level.m_46467_() > pd.until()) return;
        // An armed trap lasts 12000 ticks, and a player may have several at once.
        TRAPS.add(new Trap(level.m_46472_(), event.getPos().m_7949_(), p.m_20148_(), pd.block(), level.m_46467_() + 12000));
        p.m_5661_(Component.m_237115_("msg.cyletor.priestess_armed"), true);
        level.m_8767_(ParticleTypes.f_123809_, event.getPos().m_123341_() + 0.5, event.getPos().m_123342_() + 0.5, event.getPos().m_123343_() + 0.5,
                30, 0.4, 0.4, 0.4, 0.5);
    }

    private static void tickTraps(MinecraftServer server) {
        Iterator<Trap> it = TRAPS.iterator();
        while (it.hasNext()) {
            Trap t = it.next();
            ServerLevel level = server.m_129880_(t.dim);
            // Traps whose dimension or chunk is not loaded are kept without checking expiry. They
            // are removed once loaded if stale.
            if (level == null || !level.m_46805_(t.pos)) continue;
            // A trap disarms when its block is replaced by any other block, not only when it is
            // broken.
            if (level.m_8055_(t.pos).m_60734_() != t.block || level.m_46467_() > t.expires) {
                it.remove();   // trigger block gone or trap expired
                continue;
            }
            if (t.cd > 0) { t.cd--; continue; }
            ServerPlayer owner = server.m_6846_().m_11259_(t.owner);
            Vec3 c = Vec3.m_82512_(t.pos);
            // The block's box grown by 3 covers a 7x7x7 cube around the trap.
            for (LivingEntity e : level.m_6443_(LivingEntity.class, new AABB(t.pos).m_82400_(3.0),
                    x -> x.m_6084_() && !(x instanceof StandEntity) && x != owner
                            && (owner == null || !isOwnPet(owner, x)))) {
                e.f_19802_ = 0;   // reset the hurt cooldown so the hit always lands
                // Damage is credited to the owner only while the owner is online.
                e.m_6469_(owner != null ? level.m_269111_().m_269075_(owner) : level.m_269111_().m_269425_(), 7.0F);
                Vec3 away = new Vec3(e.m_20185_() - c.f_82479_, 0, e.m_20189_() - c.f_82481_);
                away = away.m_82556_() < 1.0E-4 ? new Vec3(0, 0, 1) : away.m_82541_();   // standing on it: never NaN the launch
                e.m_20334_(away.f_82479_ * 1.2, 0.5, away.f_82481_ * 1.2);
                e.f_19864_ = true;
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, t.block.m_49966_()),
                        c.f_82479_, c.f_82480_, c.f_82481_, 30, 0.5, 0.5, 0.5, 0.2);                          // block debris
                level.m_8767_(ParticleTypes.f_123792_, c.f_82479_, c.f_82480_ + 0.8, c.f_82481_, 3, 0.3, 0.2, 0.3, 0.0);
                level.m_8767_(ParticleTypes.f_123797_, e.m_20185_(), e.m_20186_() + 1.0, e.m_20189_(), 15, 0.3, 0.4, 0.3, 0.3);
                level.m_5594_(null, t.pos, SoundEvents.f_12599_, SoundSource.BLOCKS, 1.5F, 0.6F);
                level.m_5594_(null, t.pos, SoundEvents.f_12313_, SoundSource.BLOCKS, 1.0F, 0.8F);
                // The 20-tick cooldown starts only after a hit. Every entity in range on the
                // firing tick is struck before it takes effect.
                t.cd = 20;
            }
        }
    }

    // ---------- THOTH: sense + rewind ----------
    private static boolean thothSense(ServerPlayer p) {
        // All enemies within 20 blocks, highlighted for 10s.
        List<LivingEntity> list = enemiesAround(p, 20.0);
        if (list.isEmpty()) {
            p.m_5661_(Component.m_237115_("msg.cyletor.no_target"), true);
            return false;   // nothing nearby
        }
        ServerLevel level = p.m_284548_();
        for (LivingEntity e : list) {
            // 200 ticks matches the ten seconds noted above. The effect shows no particles or
            // icon.
            e.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 200, 0, false, false, false));
            level.m_8767_(ParticleTypes.f_123809_, e.m_20185_(), e.m_20186_() + e.m_20206_() + 0.3, e.m_20189_(), 8, 0.3, 0.2, 0.3, 0.3);
        }
        for (int i = 0; i < 40; i++) {
            // Forty steps of pi/20 (9 degrees) close a full circle at the same 20-block radius as
            // the search.
            double a = i * Math.PI / 20.0;
            level.m_8767_(new DustParticleOptions(new Vector3f(1.0F, 0.85F, 0.3F), 1.2F),
                    p.m_20185_() + Math.cos(a) * 20.0, p.m_20186_() + 0.2, p.m_20189_() + Math.sin(a) * 20.0, 1, 0, 0, 0, 0);
        }
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11887_, SoundSource.PLAYERS, 2.0F, 0.7F);
        p.m_5661_(Component.m_237110_("msg.cyletor.thoth_sense", list.size()), true);
        return true;
    }

    private record Snap(Vec3 pos, float yaw, float pitch, float health, int food) {}
    private static final class Rewind {
        final ResourceKey<Level> dim;
        final UUID owner;
        int ticks = 80;
        final Map<UUID, Snap> snaps = new HashMap<>();
        Rewind(ResourceKey<Level> dim, UUID owner) { this.dim = dim; this.owner = owner; }
    }
    private static final Map<UUID, Rewind> REWINDS = new HashMap<>();

    private static boolean thothRewind(ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        Rewind r = new Rewind(level.m_46472_(), p.m_20148_());
        // The caster is inside this box and passes the filter, so the caster is recorded too.
        // Non-players store food 0.
        for (LivingEntity e : level.m_6443_(LivingEntity.class, p.m_20191_().m_82400_(40.0),
                x -> x.m_6084_() && !(x instanceof StandEntity) && !(x instanceof PlayerCloneEntity)))  {
            r.snaps.put(e.m_20148_(), new Snap(e.m_20182_(), e.m_146908_(), e.m_146909_(), e.m_21223_(),
                    e instanceof Player pl ? pl.m_36324_().m_38702_() : 0));
        }
        // A new rewind replaces the caster's previous one, discarding its snapshots.
        REWINDS.put(p.m_20148_(), r);
        level.m_5594_(null, p.m_20183_(), ModSounds.TIME_STOP_START.get(), SoundSource.PLAYERS, 2.0F, 1.8F);
        p.m_5661_(Component.m_237115_("msg.cyletor.thoth_rewind"), true);
        return true;
    }

}
