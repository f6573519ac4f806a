/*
 * Hooks three Level methods so that shared static flags from the time-stop, cutscene, rewind and
 * erase systems can pause parts of the world. Entity ticks are cancelled one at a time in
 * guardEntityTick. While MandomRewind records, each block write is reported to it before the write
 * happens. Block-entity ticking for a whole frozen level is cancelled when the config allows it.
 * Each check reads a cheap any, active or recording flag first, so the per-entity or per-level
 * lookup only runs while some effect exists.
 */
package com.cyletor.mixin;

import com.cyletor.JojoConfig;
import com.cyletor.stand.BitesTheDust;
import com.cyletor.stand.Cutscenes;
import com.cyletor.stand.EraseZones;
import com.cyletor.stand.MandomRewind;
import com.cyletor.timestop.ClientTimeStop;
import com.cyletor.timestop.TimeStopManager;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Gel par niveau : skip de tick par entité + block-entities. */
@Mixin(Level.class)
public abstract class LevelMixin {

    /**
     * Gèle par entité via guardEntityTick : arrêt du temps, mises en scène, rewinds (Mandom,
     * Bites The Dust) et zones d'Erase.
     */
    @Inject(method = "guardEntityTick", at = @At("HEAD"), cancellable = true)
    private void cyletor$freezeEntity(Consumer<Entity> consumer, Entity entity, CallbackInfo ci) {
        // The global flags short-circuit before shouldSkipTick, which would otherwise run for
        // every entity tick; ClientTimeStop.active is included so the same test applies on a
        // client level.
        boolean sphereFrozen = (TimeStopManager.anyFrozen || ClientTimeStop.active)
                && TimeStopManager.shouldSkipTick(entity);
        if (sphereFrozen
                || (Cutscenes.any && Cutscenes.holds(entity))
                // Rewind : tout sauf les joueurs se fige.
                || (MandomRewind.anyRewind && MandomRewind.rewinding(entity) && !(entity instanceof Player))
                || (BitesTheDust.anyRewind && BitesTheDust.rewinding(entity) && !(entity instanceof Player))
                // Erase : gel des entités prises dans une zone.
                || ((EraseZones.anyServer || EraseZones.anyClient) && EraseZones.frozen(entity))) {
            // Cancelling at HEAD skips the consumer entirely, so the entity neither moves nor
            // updates during this tick.
            ci.cancel();
        }
    }

    /**
     * Mandom : instantané avant chaque écriture de bloc du niveau (côté serveur, pendant l'enregistrement).
     */
    @Inject(method = "setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;II)Z",
            at = @At("HEAD"))
    private void cyletor$rememberBlock(BlockPos pos, BlockState state, int flags, int recursion, CallbackInfoReturnable<Boolean> cir) {
        // Running at HEAD lets beforeSetBlock see the position before the new state is written;
        // the call happens only while recording and only when the level's f_46443_ flag is false.
        if (MandomRewind.recording && !((Level) (Object) this).f_46443_) {
            MandomRewind.beforeSetBlock((Level) (Object) this, pos, state);
        }
    }

    /** Gèle les block-entities d'un niveau figé, si la config l'autorise. */
    @Inject(method = "tickBlockEntities", at = @At("HEAD"), cancellable = true)
    private void cyletor$freezeBlockEntities(CallbackInfo ci) {
        // The config value is read last, so it is only consulted while a freeze is active on this
        // very level.
        if ((TimeStopManager.anyFrozen || ClientTimeStop.active)
                && TimeStopManager.isFrozenLevel((Level) (Object) this)
                && JojoConfig.FREEZE_BLOCK_ENTITIES.get()) {
            ci.cancel();
        }
    }
}
