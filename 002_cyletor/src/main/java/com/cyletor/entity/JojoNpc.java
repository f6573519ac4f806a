/*
 * A stationary NPC with two roles that sells a Stand Arrow or grants Hamon. When f_46443_ is set,
 * m_6071_ only returns SUCCESS. Otherwise it sends a ServerPlayer to trade for MERCHANT or to
 * teach for TEACHER. Both check the price first and return early with a message and sound if it
 * can't be paid, so count must report enough before remove takes anything. m_8107_ removes the NPC
 * once it is past LIFETIME_TICKS with no player nearby.
 */
package com.cyletor.entity;

import com.cyletor.registry.ModItems;
import com.cyletor.stand.StandData;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * A friendly, invulnerable, non-aggressive NPC. Right-click to
 * trade or learn. Despawns after ~15 minutes if no player is near.
 */
public class JojoNpc extends PathfinderMob {

    public static final int ARROW_PRICE_DIAMONDS = 20;
    public static final int HAMON_PRICE_LEVELS = 10;

    /**
     * Compared against f_19797_ in m_8107_.
     */
    private static final int LIFETIME_TICKS = 18000; // 15 minutes

    public enum Role { MERCHANT, TEACHER }

    /**
     * Fixed at construction and never changed. It decides whether m_6071_ calls trade or teach.
     */
    public final Role role;

    public JojoNpc(EntityType<? extends PathfinderMob> type, Level level, Role role) {
        super(type, level);
        this.role = role;
        m_21530_();
    }

    /**
     * Sets f_22279_ to 0.0; PillarManEntity.setVariant writes its speed value to this same
     * attribute.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 60.0)
                .m_22268_(Attributes.f_22279_, 0.0);
    }

    /**
     * Only FloatGoal and two look goals are added, and none of them targets or attacks.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(2, new RandomLookAroundGoal(this));
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (source.m_269533_(DamageTypeTags.f_268738_)) {
            return super.m_6469_(source, amount);
        }
        return false; // only damage tagged to bypass invulnerability gets through
    }

    @Override
    public boolean m_6094_() { return false; }

    /**
     * Answers false for every distance, as PillarManEntity does.
     */
    @Override
    public boolean m_6785_(double distance) { return false; }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Removal needs all three conditions: f_46443_ false, f_19797_ past LIFETIME_TICKS, and
        // m_45930_(this, 12.0) returning null. A player within range keeps the NPC indefinitely.
        if (!m_9236_().f_46443_ && this.f_19797_ > LIFETIME_TICKS && m_9236_().m_45930_(this, 12.0) == null) {
            m_146870_();
        }
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        if (m_9236_().f_46443_) return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer sp) {
            if (role == Role.MERCHANT) trade(sp); else teach(sp);
        }
        return InteractionResult.CONSUME;
    }

    private void trade(ServerPlayer p) {
        // When f_35937_ is true, both the diamond check and the removal are skipped, so the arrow
        // is free.
        boolean creative = p.m_150110_().f_35937_;
        if (!creative && count(p, Items.f_42415_) < ARROW_PRICE_DIAMONDS) {
            p.m_5661_(Component.m_237110_("npc.cyletor.merchant.poor", ARROW_PRICE_DIAMONDS), false);
            m_5496_(SoundEvents.f_12507_, 1.0F, 0.8F);
            return;
        }
        if (!creative) remove(p, Items.f_42415_, ARROW_PRICE_DIAMONDS);
        ItemStack arrow = new ItemStack(ModItems.STAND_ARROW.get());
        // If m_36054_ reports that the stack could not be added, the stack is passed to m_36176_
        // instead.
        if (!p.m_150109_().m_36054_(arrow)) p.m_36176_(arrow, false);
        p.m_5661_(Component.m_237115_("npc.cyletor.merchant.bought"), false);
        m_5496_(SoundEvents.f_12509_, 1.0F, 0.7F);
    }

    private void teach(ServerPlayer p) {
        // Checked before the price, so a player who already has Hamon is never charged.
        if (StandData.hasHamon(p)) {
            p.m_5661_(Component.m_237115_("npc.cyletor.teacher.known"), false);
            return;
        }
        boolean creative = p.m_150110_().f_35937_;
        if (!creative && p.f_36078_ < HAMON_PRICE_LEVELS) {
            p.m_5661_(Component.m_237110_("npc.cyletor.teacher.poor", HAMON_PRICE_LEVELS), false);
            m_5496_(SoundEvents.f_12507_, 1.0F, 1.0F);
            return;
        }
        // Takes levels by passing the negated price to m_6749_. For example, 25 levels leave 15.
        if (!creative) p.m_6749_(-HAMON_PRICE_LEVELS);
        StandData.setHamon(p, true);
        // setHamon runs before sync, so sync sees the flag already set.
        StandData.sync(p);
        p.m_5661_(Component.m_237115_("npc.cyletor.teacher.learned"), false);
        m_5496_(SoundEvents.f_12275_, 1.0F, 1.0F);
    }

    /**
     * Sums the sizes of every matching stack in f_35974_. Stacks of 16 and 8 give 24.
     */
    private static int count(Player p, Item item) {
        int c = 0;
        for (ItemStack s : p.m_150109_().f_35974_) {
            if (s.m_150930_(item)) c += s.m_41613_();
        }
        return c;
    }

    /**
     * Takes from stacks in f_35974_ order until amount reaches zero. With stacks of 16 and 8 and
     * an amount of 20, it takes 16 and then 4, leaving 4. If fewer items exist, it takes what it
     * finds and stops at the end of the list.
     */
    private static void remove(Player p, Item item, int amount) {
        for (ItemStack s : p.m_150109_().f_35974_) {
            if (amount <= 0) break;
            if (s.m_150930_(item)) {
                int take = Math.min(amount, s.m_41613_());
                s.m_41774_(take);
                amount -= take;
            }
        }
    }
}
