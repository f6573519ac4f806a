/*
 * Exposes the passes field of a PostChain through a getter that Mixin generates, giving other code
 * the list of PostPass objects.
 */
package com.cyletor.mixin.client;

import java.util.List;

import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Accès aux passes compilées d'un PostChain. */
@Mixin(PostChain.class)
public interface PostChainAccessor {
    @Accessor("passes") List<PostPass> cyletor$getPasses();
}
